/*
 * Builds MCUID strings for a store and holds that store's settings (warehouse id, identifier,
 * register list and crypto object) for other code to read. Each MCUID joins three parts: the fixed
 * prefix, the store number passed to TTools.strPadRight with width 8 and fill '0', and a register
 * number passed with width 4. getMcuid takes the register number from its caller, while
 * getMcuidWithFirstPos uses the default register number given to the constructor.
 */
package pl.com.galnolix.mplatform;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.mplatform.crypto.TCryptoMPlatform;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;

public class TMPLatformMCUID
{

   /**
    * Fixed 12-character leading part shared by every MCUID both builders return.
    */
   private final String prefix = "737883797084";

   private int domyslnyNumerKasy = 0;
   private String nrSklepu;
   private UdrIdentifier kontrIdPcMarket;
   private int magId;
   private int nrSklepuPCMarket;
   private ArrayList< TMPlatformKasa > kasyList = new ArrayList< TMPlatformKasa >();
   private TCryptoMPlatform crypto = null;

   public TMPLatformMCUID( String nrSklepu, int magId,
           UdrIdentifier kontrIdPcMarket, int nrSklepuPCMarket, int domyslnyNumerKasy,
           TCryptoMPlatform crypto )
   {
      this.nrSklepu = nrSklepu;
      this.magId = magId;
      this.kontrIdPcMarket = kontrIdPcMarket;
      this.nrSklepuPCMarket = nrSklepuPCMarket;
      this.domyslnyNumerKasy = domyslnyNumerKasy;
      this.crypto = crypto;
   }

   /**
    * This short form leaves magId and nrSklepuPCMarket at 0 and kontrIdPcMarket and crypto null,
    * so only the MCUID builders and getNrSklepu give meaningful results.
    */
   public TMPLatformMCUID( String nrSklepu, int domyslnyNumerKasy )
   {
      this.nrSklepu = nrSklepu;
      this.domyslnyNumerKasy = domyslnyNumerKasy;
   }

   public void setKasyList( ArrayList< TMPlatformKasa > kasyList )
   {
      // The caller's list reference is kept as is, so later changes made through either reference
      // are seen by both.
      this.kasyList = kasyList;
   }

   public ArrayList< TMPlatformKasa > getKasyList()
   {
      return kasyList;
   }

   /**
    * @return the mcuid for the given kasaNr
    */
   public String getMcuid( int kasaNr )
   {

      String kasaStr = TTools.strPadRight( String.valueOf( kasaNr ), 4, '0' );

      // A null nrSklepu becomes the text "null" through String.valueOf and is then padded like any
      // other text.
      return prefix + TTools.strPadRight( String.valueOf( nrSklepu ), 8, '0' ) + kasaStr;

   }

   public String getMcuidWithFirstPos()
   {

      // Gives the same result as getMcuid( domyslnyNumerKasy ).
      String kasaStr = TTools.strPadRight( String.valueOf( domyslnyNumerKasy ), 4, '0' );

      return prefix + TTools.strPadRight( String.valueOf( nrSklepu ), 8, '0' ) + kasaStr;

   }

   /**
    * @return the nrSklepu
    */
   public String getNrSklepu()
   {
      return nrSklepu;
   }

   /**
    * @return the magId
    */
   public int getMagId()
   {
      return magId;
   }

   /**
    * @return the kontrIdPcMarket
    */
   public UdrIdentifier getKontrIdPcMarket()
   {
      return kontrIdPcMarket;
   }

   /**
    * @return the nrSklepuPCMarket
    */
   public int getNrSklepuPCMarket()
   {
      return nrSklepuPCMarket;
   }

   /**
    * @return the crypto
    */
   public TCryptoMPlatform getCrypto()
   {
      return crypto;
   }

   /**
    * @param crypto the crypto to set
    */
   public void setCrypto( TCryptoMPlatform crypto )
   {
      this.crypto = crypto;
   }

}
