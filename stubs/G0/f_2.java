// Stand-in for the Firebase transport scheduler's Flag under its short name.
package G0;

public enum f_2 {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING
}
