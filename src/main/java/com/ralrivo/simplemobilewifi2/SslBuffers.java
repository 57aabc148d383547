package com.ralrivo.simplemobilewifi2;

import java.nio.ByteBuffer;

// The network and application buffers of one thread's SSL session (SslClient)
class SslBuffers {
    final SslClient owner;

    ByteBuffer netOut = null;
    ByteBuffer netIn = null;
    ByteBuffer appOut = null;
    ByteBuffer appIn = null;

    SslBuffers(SslClient owner) {
        this.owner = owner;
    }
}
