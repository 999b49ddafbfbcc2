package com.draratra.driver95128.services;

/**
 * Marker type of the location manager (LocationManager implements it; it declares no methods).
 */
public interface LocationImp {
}
