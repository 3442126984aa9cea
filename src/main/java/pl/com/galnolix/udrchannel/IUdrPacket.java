/*
 * A packet read from a channel: its description and data record.
 */
package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Pakiet kanału UDR: opis (atrybut Description) i rekord danych.
 */
public interface IUdrPacket {

    String getDesc();

    UdrStruct getData();
}
