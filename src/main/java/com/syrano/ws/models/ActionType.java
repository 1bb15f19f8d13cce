package com.syrano.ws.models;

/**
 * The Enum ActionType.
 *
 */
public enum ActionType {
    /**
     * Url action type
     */
    URL("URL"),

    /**
     * Email action type
     */
    EMAIL("EMAIL"),

    /**
     * Phone action type
     */
    PHONE("PHONE"),

    /**
     * Message action type
     */
    SMS("SMS"),

    /**
     * Pdf document action type
     */
    PDF("PDF"),

    /**
     * Share action type
     */
    SHARE("SHARE"),

    /**
     * Video action type
     */
    VIDEO("VIDEO"),

    /**
     * Map location action type
     */
    MAP("MAP"),

    /**
     * Audio action type
     */
    AUDIO("AUDIO"),

    /**
     * Calendar date and time action type
     */
    CALENDAR("CALENDAR"),

    /**
     * vCard action type
     */
    VCARD("VCARD"),

    /**
     * Text action type
     */
    TEXT("TEXT"),

    /**
     * Data action type
     */
    DATA("DATA"),

    /**
     * Unknown action type
     */
    UNKNOWN("UNKNOWN");

    /**
     * Action type value
     */
    private String value;

    /**
     * Constructor.
     *
     * @param value the action type value
     */
    ActionType(String value) {
        // Each value equals its constant's name, which is the text fromString matches against.
        this.value = value;
    }

    /**
     * Get action type from string.
     *
     * @param value the action type value
     */
    public static ActionType fromString(String value) {
        // Matching ignores case. A null or unrecognized value yields UNKNOWN and never null.
        if (value != null) {
            for (ActionType actionType : ActionType.values()) {
                if (value.equalsIgnoreCase(actionType.getValue())) {
                    return actionType;
                }
            }
        }

        return ActionType.UNKNOWN;
    }

    /**
     * Gets the action type value.
     *
     * @return the action type value
     */
    public String getValue() {
        return value;
    }
}
