package com.ralrivo.simplemobilewifi2;

/**
 * This class is used to generate a success result without actually testing the network
 */
public class AlwaysPassTest extends QualityCheck {

    // Threshold (unused)
    private Integer threshold = 20;

    // Class constructor (default)
    public AlwaysPassTest(AppManager app) {
        super(app);
    }

    /**
     * Runs the check.
     * @return Check result code
     */
    @Override
    public Boolean runCheck() {
        return true;
    }

    /**
     * Runs the periodic check.
     * @return Check result code
     */
    @Override
    public  Boolean runRetryCheck(Boolean resume) {
        return true;
    }

}
