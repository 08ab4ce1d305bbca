/*
 * Value type for settings screen state: whether routes are shown, whether a reminder is on, and
 * the reminder's hour and minute. Equality checks each field in turn and returns false at the
 * first mismatch.
 */
package com.calrivik.games.arrows.platform;

public final class SettingsUiState {
    public final boolean showRoutes;
    public final boolean reminderEnabled;
    public final int reminderHour;
    public final int reminderMinute;

    public SettingsUiState(boolean showRoutes, boolean reminderEnabled, int reminderHour, int reminderMinute) {
        this.showRoutes = showRoutes;
        this.reminderEnabled = reminderEnabled;
        this.reminderHour = reminderHour;
        this.reminderMinute = reminderMinute;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof SettingsUiState)) {
                return false;
            }
            SettingsUiState settingsUiState = (SettingsUiState) obj;
            if (this.showRoutes != settingsUiState.showRoutes) {
                return false;
            }
            if (this.reminderEnabled != settingsUiState.reminderEnabled) {
                return false;
            }
            if (this.reminderHour != settingsUiState.reminderHour) {
                return false;
            }
            if (this.reminderMinute != settingsUiState.reminderMinute) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Folds showRoutes, reminderEnabled, reminderHour, reminderMinute with multiplier 31; for
        // true (1231), false (1237), hour 8, minute 30: ((1231*31 + 1237)*31 + 8)*31 + 30 =
        // 37861756.
        return Integer.hashCode(this.reminderMinute) + ((Boolean.hashCode(this.showRoutes) * 31 + Boolean.hashCode(this.reminderEnabled)) * 31 + Integer.hashCode(this.reminderHour)) * 31;
    }

    public final String toString() {
        return "SettingsUiState(showRoutes=" + this.showRoutes + ", reminderEnabled=" + this.reminderEnabled + ", reminderHour=" + this.reminderHour + ", reminderMinute=" + this.reminderMinute + ")";
    }
}
