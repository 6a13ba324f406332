// Stand-in for FastBle 2.3.x BleScanRuleConfig (com.clj.fastble): only the scan time-out.
package com.clj.fastble.scan;

/**
 * Without FastBle's name, MAC and UUID filters, nothing is filtered.
 */
public class BleScanRuleConfig {
    private long scanTimeOut = 10000;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private long scanTimeOut = 10000;

        public Builder setScanTimeOut(long timeOut) {
            scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
