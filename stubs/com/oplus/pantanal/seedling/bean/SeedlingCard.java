/*
 * Stand-in for the Pantanal card host SDK class com.oplus.pantanal.seedling.bean.SeedlingCard:
 * one card instance the host shows, known by its service instance id.
 */
package com.oplus.pantanal.seedling.bean;

import java.util.Objects;

public class SeedlingCard {
    private final String serviceInstanceId;

    public SeedlingCard(String serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SeedlingCard && Objects.equals(((SeedlingCard) o).serviceInstanceId, serviceInstanceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(serviceInstanceId);
    }

    @Override
    public String toString() {
        return "SeedlingCard{serviceInstanceId=" + serviceInstanceId + "}";
    }
}
