package pl.com.galnolix.retail.storechainstatus.buffer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatus;

/**
 * Interfejsy do pobierania informacji o stanach buforów Pos-Pc lub Pc-Pc. <br/>
 * Zalezne od poziomu w którym jest uruchomiona apliacja.
 * Bazuje na <code>ICommunicationStatus</code>
 * 
 */
public class IBufferStatus {
	
	/**
	 * Status Pos w sieci.
	 *
	 */
	public interface IBufferPosStatus{
		
		/**
		 *  Lista wszytkich POS-ów z linii.
		 */
		ArrayList<ICommunicationStatus.IPosDataExchangeStatus> getAllPos();
		
		/**
		 * Wszytkie informację o stanie Pos-u po numerze Pos-u.
		 */
		ICommunicationStatus.IPosDataExchangeStatus getPos(Integer posNumber);
		
		/**
		 * Dodaj Pos-a do listy zaktualizowanych.
		 */
		void addPosUpdated(Integer posNumber);
		
		/**
		 * Zwraca listę Pos-ów z zakutalizowanymi paczkami danych.
		 */
		HashSet<Integer> getUpdatedPosList();
		
		/**
		 * Wyczyść listę Pos-ów zaktualizowanych paczkami danych.
		 */
		void clearPosUpdated();
		
	}
	
	/**
	 * Status sklépów w grupie
	 */
	public interface IBufferShopGroup{
		
		/**
		 * Ilość wszystkich Grup sklepów w bazie.
		 */
		int getGroupsItemsCount();
		
		/**
		 * Uzyskaj grupę sklepów z bazy po ID.
		 * @throws Exception 
		 */
		IShopGroupItem getGroup(int id) throws Exception;
	}
	
	/**
	 * One shop group as returned by IBufferShopGroup.getGroup(id). The interface only exposes
	 * reads, with no way to rename the group or change its members. Shop numbers come back as a
	 * concrete ArrayList of boxed Integers, so callers should check for null entries before
	 * unboxing.
	 */
	public interface IShopGroupItem{
		
		/**
		 * Nazwa grupy sklepów.
		 */
		String getGroupName();
		
		/**
		 * Ilość sklepów w grupie.
		 */
		int getShopItemsCount();
		
		/**
		 * Lista identyfikatorów (kodów sklepów) sklepów w grupie.
		 */
		ArrayList<Integer> getShopNumbers();
	}
	
	/**
	 * Listener uaktualnienia danych Pos-a.
	 *
	 */
	public interface IBufforPosUpdate{

	}
	
	/**
	 * Interfejs do uzyskania informacji o statusie sklepu.
	 *
	 */
	public interface IBufferShopStatus{
		/**
		 * Uzyskaj informacje o sklepie, który nadeslał dane do bufora PC-POS po identyfikatorze sklepu.
		 */
		IShopInfo getShopInfoByMagId(Integer magId);

		/**
		 * Szczegółowe informacje z sklepu ze struktury POS który nadesłał dane.
		 */
		IPos.IShopAdvance getShopByMagId(Integer magId);
		
		/**
		 * Uzyskaj sklep po numerze.
		 * @return <code>IShopAdvance</code>
		 * @throws Exception
		 */
		IPos.IShopAdvance getShop(Integer numerSklepu) throws Exception;

		/**
		 * Lista sklepów z magazynu.
		 */
		Map<String, IPos.IShopAdvance> getShopAdvances() throws Exception;
	}

}
