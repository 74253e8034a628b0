/*
 * Groups three MeterCountItem records into one holder: a summary, a water record and an
 * electricity record. The accessors only store and return them. Nothing checks an item's meterKind
 * against the slot it is put in, so the caller decides which record goes where.
 */
package com.quanotra.property.entity;

public class MeterCountDetails {

    private MeterCountItem meterSummary;

    private MeterCountItem meterWater;

    private MeterCountItem meterElectricity;

    public MeterCountItem getMeterSummary() {
        return meterSummary;
    }

    public void setMeterSummary(MeterCountItem meterSummary) {
        this.meterSummary = meterSummary;
    }

    public MeterCountItem getMeterWater() {
        return meterWater;
    }

    public void setMeterWater(MeterCountItem meterWater) {
        this.meterWater = meterWater;
    }

    public MeterCountItem getMeterElectricity() {
        return meterElectricity;
    }

    public void setMeterElectricity(MeterCountItem meterElectricity) {
        this.meterElectricity = meterElectricity;
    }
}
