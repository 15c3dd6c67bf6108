package com.drasanex.blue.SDK;

public final class Constant {
    /**
     * The message codes 5, 1 and 16 must stay distinct from one another so that a receiver can
     * tell which event arrived.
     */
    public static final int MESSAGE_CHARACTERISTIC_VALUE = 5;
    public static final int MESSAGE_REQUEST_FAILED = 1;
    public static final int MESSAGE_WRITE_COMPLETE = 16;
    /**
     * These are the keys for extras that carry a characteristic UUID, a service UUID and a value.
     */
    public static final String EXTRA_CHARACTERISTIC_UUID = "CHARUUID";
    public static final String EXTRA_SERVICE_UUID = "SERVUUID";
    public static final String EXTRA_VALUE = "CVALUE";
    /**
     * Each UUID follows the Bluetooth base UUID form, so only its short value in the first group
     * differs.
     */
    public static final String CONCOX_SERVER              = "00001895-0000-1000-8000-00805f9b34fb";
    public static final String CONCOX_COLORCHANGE             = "00002a92-0000-1000-8000-00805f9b34fb";
    public static final String CONCOX_TIMER              = "00002a91-0000-1000-8000-00805f9b34fb";
    public static final String CONCOX_MEMORY      = "00002a93-0000-1000-8000-00805f9b34fb";
}
