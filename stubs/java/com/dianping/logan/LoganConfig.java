// Stand-in for Logan's LoganConfig: where the day files go (path), a working folder (cachePath) and the
// largest day file in MB. The encryption key and IV are kept but unused: lines are written as plain text.
package com.dianping.logan;

public class LoganConfig {
    String cachePath;
    String path;
    long maxFile = 10L * 1024 * 1024;
    byte[] encryptKey16;
    byte[] encryptIV16;

    public static final class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setMaxFile(long maxFileMb) {
            config.maxFile = maxFileMb * 1024 * 1024;
            return this;
        }

        public Builder setEncryptKey16(byte[] encryptKey16) {
            config.encryptKey16 = encryptKey16;
            return this;
        }

        public Builder setEncryptIV16(byte[] encryptIV16) {
            config.encryptIV16 = encryptIV16;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
