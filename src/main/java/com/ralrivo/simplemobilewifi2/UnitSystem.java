package com.ralrivo.simplemobilewifi2;

public enum UnitSystem {
    ENGLISH,
    METRIC
}
