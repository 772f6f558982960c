package app.director.ui;

/**
 * What one device (a camera phone) last reported about itself, as HealthReport.deviceStats keeps
 * it per device name: its temperature in °C and its battery in percent (negative = unknown).
 */
public final class DeviceHealth {
    public final double temperature;
    public final int battery;

    public DeviceHealth(double temperature, int battery) {
        this.temperature = temperature;
        this.battery = battery;
    }
}
