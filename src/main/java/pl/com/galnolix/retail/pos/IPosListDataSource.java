/*
 * Storage contract for POS terminals and their groups, in which every operation reports failures
 * as PosListDsException.
 */
package pl.com.galnolix.retail.pos;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Kasy i grupy kas w bazie.
 */
public interface IPosListDataSource {

	/** @param withClose czy zwolnić połączenie po odczycie */
	ArrayList<IPosGroup> readPosGroup(boolean withClose) throws PosListDsException;

	/**
	 * withClose means the same as for readPosGroup.
	 */
	ArrayList<IPos> readPos(boolean withClose) throws PosListDsException;

	void deletePosGroup(UdrIdentifier id) throws PosListDsException;

	void writePosGroup(IPosGroup group) throws PosListDsException;
}
