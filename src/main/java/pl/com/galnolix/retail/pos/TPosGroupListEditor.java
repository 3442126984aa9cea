/*
 * Edits the list of POS groups in memory and writes them to the data source only when
 * acceptChanges is called. The constructor reads both the groups and the devices; the groups stay
 * sorted by upper-cased name after every insert or replace, so indexes can change after each edit.
 * Editors returned by createNewItemEditor and getItemEditor change the shared list only when they
 * are accepted. Deleting a saved group queues it, and acceptChanges runs all queued deletions
 * before writing every remaining group.
 */
package pl.com.galnolix.retail.pos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrIdentifier;

public class TPosGroupListEditor implements IPosGroupListEditor{
	private ArrayList<IPosGroup> posGroupList; 
	/**
	 * Holds only groups that already had a non-null identifier; unsaved groups are simply dropped
	 * from posGroupList.
	 */
	private ArrayList<IPosGroup> delPosGroupList; 
	/**
	 * Set by any in-memory edit and by each successful write or delete; cancelChanges only clears
	 * it.
	 */
	private boolean locIsModified = false;
	private IPosListDataSource locPosMng = null;
        /**
         * A device snapshot read once here and never reread, used only to block deleting groups
         * that still have devices.
         */
        private ArrayList<IPos> posList;

	/**
	 * A PosListDsException from either read is rethrown as PosPrinterInvalidParameterException, so
	 * a half-loaded editor is never returned.
	 */
	public TPosGroupListEditor(IPosListDataSource posListDataSource) throws PosPrinterInvalidParameterException {
		try {
			locPosMng = posListDataSource;
			posGroupList = posListDataSource.readPosGroup(true);
                        posList = posListDataSource.readPos(false);
			delPosGroupList = new ArrayList<IPosGroup>();
			Collections.sort(posGroupList, new PosGroupComparator());
		} catch (PosListDsException ex) {
			throw new PosPrinterInvalidParameterException("Błąd podczas odczytu z bazy listy grup kas", ex);
		}
	}
	
	
	/**
	 * Every group is written, changed or not. An exception ends the current loop, so later
	 * deletions or writes are skipped.
	 */
	public void acceptChanges() throws PosPrinterActionException {
		for (int i = 0; i < delPosGroupList.size(); i++) {
			try {
                locPosMng.deletePosGroup(delPosGroupList.get(i).getPosGroupId());
			} catch (PosListDsException ex) {
				throw new PosPrinterActionException("Błąd podczas usuwania grupy kas " + delPosGroupList.get(i).getName(), ex);
			}
        	locIsModified = true;
		}
		for (int i = 0; i < posGroupList.size(); i++) {
			try {
				locPosMng.writePosGroup(posGroupList.get(i));
				locIsModified = true;
			} catch (PosListDsException ex) {
				throw new PosPrinterActionException("Błąd podczas zapisu listy grup kas do bazy", ex);
			}
		}
	}

	/**
	 * Resets only the flag; queued deletions and in-memory edits stay in the lists.
	 */
	public void cancelChanges() {
		locIsModified = false;        
	}

	/**
	 * The new group enters posGroupList only when this editor is accepted; before that the shared
	 * list does not change.
	 */
	public IPosGroupEditor createNewItemEditor() throws PosPrinterInvalidParameterException {
		return new IPosGroupEditor() {
			private IPosGroup posGroup = new TPosGroup();
			private TPosGroupEditor posGroupEditor = new TPosGroupEditor(posGroup);			

			public void acceptChanges() throws PosPrinterActionException {
				posGroupEditor.acceptChanges();
                boolean exists = false;
				// The name match ignores case, so "Kasa" and "KASA" count as the same name and the
				// group is rejected.
				for (int i = 0; i < posGroupList.size(); i++) {
					if (posGroupList.get(i).getName().equalsIgnoreCase(posGroup.getName())) {
                        exists = true;						
					}
				}
                if (exists) {
                	throw new PosPrinterActionException("Grupa kas o podanej nazwie już istnieje");
                } else {
					posGroupList.add(posGroup);
					// Re-sorting means the new group's index depends on its name, not on where it
					// was inserted.
					Collections.sort(posGroupList, new PosGroupComparator());
        			locIsModified = true;
                }
			}

			public void cancelChanges() {
			}
			
			public String getName() {
				return posGroupEditor.getName();
			}

			public boolean isModified() {
				return posGroupEditor.isModified();
			}			

			public void setName(String value) {
				posGroupEditor.setName(value);
			}			
		};
	}

	/**
	 * A group with a null identifier has never been saved, so it is removed without being queued
	 * for deletion.
	 */
	public void deleteItem(int indx) throws PosPrinterInvalidParameterException {
		if (indx < 0  || indx >= posGroupList.size())
			throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
                
		if (!posGroupList.get(indx).getPosGroupId().isNull()) {
                        String posNames="";
                        int numOfPosInGroup=0;
                        // Membership is found by comparing the string forms of the identifiers;
                        // for example, two devices "K1" and "K2" in the group give the message
                        // text "K1, K2", and nothing is removed.
                        for (int ii=0; ii<posList.size(); ii++) {
                            if (posList.get(ii).getPosGroupId().toString().equals
                                (posGroupList.get(indx).getPosGroupId().toString())) {
                                if (posNames.length() != 0) posNames += ", ";
                                posNames += posList.get(ii).getName();  
                                numOfPosInGroup++;
                            }
                        }
                        if (numOfPosInGroup > 0)
                            throw new PosPrinterInvalidParameterException(
                                "Żądanej grupy kas nie można usunąć ponieważ są do niej przypisane kasy : "+
                                 posNames+". Zmień konfiguracje kas jeżeli chcesz usunąć tą grupę.");
			delPosGroupList.add(posGroupList.get(indx));
		}
		posGroupList.remove(indx);
		locIsModified = true;
	}
	
	public int getCount() {
		return posGroupList.size();
	}

	public UdrIdentifier getIdAt(int indx) throws PosPrinterInvalidParameterException {
		if (indx < 0  || indx >= posGroupList.size())
			throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
		return posGroupList.get(indx).getPosGroupId();
	}

	/**
	 * Edits work on a duplicate, so the list is unchanged until accept; the index is fixed when
	 * the editor is created, so the list must not be re-sorted or shortened before this editor is
	 * accepted.
	 */
	public IPosGroupEditor getItemEditor(final int index) throws PosPrinterInvalidParameterException {
		if (index < 0  || index >= posGroupList.size())
			throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
		return new IPosGroupEditor() {
			private int inx = index;
			private IPosGroup pos = posGroupList.get(inx).duplicate();
			private TPosGroupEditor posEditor = new TPosGroupEditor(pos);			
			
			public void acceptChanges() throws PosPrinterActionException {
				posEditor.acceptChanges();
                boolean exists = false;
				for (int i = 0; i < posGroupList.size(); i++) {
					// The group's own position is skipped, so a change of case only, such as
					// "kasa" to "Kasa", is allowed.
					if (i != inx && posGroupList.get(i).getName().equalsIgnoreCase(pos.getName())) {
                        exists = true;						
					}
				}
                if (exists) {
                	throw new PosPrinterActionException("Grupa kas o podanej nazwie już istnieje");
                } else {
					posGroupList.set(inx, pos);
					Collections.sort(posGroupList, new PosGroupComparator());
        			locIsModified = true;
                }
			}

			public void cancelChanges() {
			}

			public String getName() {
				return posEditor.getName();
			}

			public boolean isModified() {
				return posEditor.isModified();
			}		

			public void setName(String value) {
				posEditor.setName(value);
			}			
		};
	}

	public String getNameAt(int indx) throws PosPrinterInvalidParameterException {
		if (indx < 0  || indx >= posGroupList.size())
			throw new PosPrinterInvalidParameterException("Żadna grupa kas nie została wybrana");
		return  posGroupList.get(indx).getName(); 
	}

	public boolean isModified() {
		return locIsModified;
	}
	
	
	
    private class PosGroupComparator implements Comparator<IPosGroup>{
	
	public int compare(IPosGroup f1, IPosGroup f2) {
            // Names are compared after upper-casing; for example, "abc" sorts before "Bcd" even
            // though 'B' comes before 'a' in plain string order.
            return f1.getName().toUpperCase().compareTo(f2.getName().toUpperCase());
        }
    }
    
}
