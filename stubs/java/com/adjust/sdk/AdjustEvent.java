package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK's event, which no registry here serves: keeps the event
 * token and the revenue given to it.
 */
public class AdjustEvent {

    public final String eventToken;
    public double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
