package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Odbiorca postępu wymiany danych.
 */
public interface IPosDataExchangeProgresListener {
}
