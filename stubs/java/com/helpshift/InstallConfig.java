package com.helpshift;

/**
 * Stand-in for the Helpshift support service's install options.
 */
public class InstallConfig {
    final boolean enableInAppNotification;

    private InstallConfig(boolean enableInAppNotification) {
        this.enableInAppNotification = enableInAppNotification;
    }

    public static class Builder {
        private boolean enableInAppNotification;

        public Builder setEnableInAppNotification(boolean enable) {
            enableInAppNotification = enable;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableInAppNotification);
        }
    }
}
