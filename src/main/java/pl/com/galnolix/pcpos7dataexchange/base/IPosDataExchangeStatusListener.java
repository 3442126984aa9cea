package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Odbiorca stanu wymiany danych.
 */
public interface IPosDataExchangeStatusListener {
}
