/*
 * Holds one position as latitude and longitude plus the names found for it. All fields are final,
 * so a new fix means a new event.
 */
package event;

/**
 * A GPS fix for the pages: coordinates, and the address and country where they could be named (else null).
 */
public class LocationEvent {
    private final double lat;
    private final double lng;
    /**
     * Subscribers must null-check address and country before using them.
     */
    private final String address;
    private final String country;

    public LocationEvent(double lat, double lng, String address, String country) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.country = country;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }
}
