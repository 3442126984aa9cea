package pl.com.galnolix.retail.loyalty;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

import pl.com.galnolix.retail.loyalty.many.TManyLoyaltyService;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyService;

////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Pula zarejestrowanych serwisów lojalnościowych.
 */
public class TLoyaltyServicePool implements ILoyaltyServicePool
{
   //--------------------------------------- Metody ILoyaltyServicePool
   /**
    * Dodaje serwis lojalnościowy do listy dostępnych serwisów
    * @param service
    */
   @Override
   public void addService( final ILoyaltyService service)
   {
      // Keyed by getNameUnique, so a second service with the same name replaces the first.
      // LinkedHashMap keeps the first one's position in the iteration order.
      services.put( service.getNameUnique(), service);
   }


   /**
    * Zwraca pierwszą dostępną domyślną sesję klienta spośród zarejestrowanych serwisów
    * @return
    * @throws ELoyaltyException
    */
   @Override
   public ILoyaltyCustomerSession getFirstDefaultSession() throws ELoyaltyException
   {
      // Walks the services in registration order. The first service whose
      // createDefaultCustomerSession does not throw wins. Only ELoyaltyException is swallowed; any
      // other exception stops the search.
      for( ILoyaltyService service : services.values() ) try
      {
         return service.createDefaultCustomerSession();
      }
      catch( ELoyaltyException e)
      {
         // serwis nie obsługuje domyślnej sesji - sprawdzamy kolejny
      }

      // Also thrown when no service is registered.
      throw new ELoyaltyException( "\u017baden z serwis\u00f3w lojalno\u015bciowych nie obs\u0142uguje domy\u015blnej sesji klienta");
   }


   /**
    * Zwraca serwis o danej nazwie jezeli istnieje lub null
    * @param name
    * @return
    */
   @Override
   public ILoyaltyService getServiceByName( final String name)
   {
      // LinkedHashMap.get returns null for an unknown name or a null name.
      return services.get( name);
   }


   /**
    * Zwraca serwis obsługujący dany kod karty lub null
    * @param cardCode
    * @return
    */
   @Override
   public ILoyaltyService getServiceByCardCode( final String cardCode, boolean fromCardReader)
   {
      // A service matches if it supports the code; when the call is from a card reader, its pinpad
      // must also not read cards itself. With fromCardReader false, getPinpad is never called,
      // because of short-circuit evaluation.
      for( ILoyaltyService service : services.values() )
      {
          // przy odczycie z czytnika tylko serwisy bez własnej obsługi odczytu karty
          if( (!fromCardReader || service.getPinpad() == null || !service.getPinpad().isCardReadingSupported()) && service.isCardCodeSupported( cardCode) )
          {
             return service;
          }
      }
      return null;
   }


   /**
    * Nazwy wszystkich zarejestrowanych serwisów lojalnościowych
    * @return Registered service names
    */
   @Override
   public String[] getRegisteredServicesNames()
   {
      Set<String> set = services.keySet();
      // The array follows registration order, because services is a LinkedHashMap.
      return set.toArray( new String[set.size()]);
   }


   @Override
   public void dispose()
   {
      // Disposes each service but leaves it in the map, so later lookups can still return disposed
      // services.
      for( ILoyaltyService service : services.values() )
      {
         service.dispose();
      }
   }


   /**
    * Zwraca wszystkie zarejestrowane serwisy lojalnościowe
    * @return
    */
   @Override
   public ILoyaltyService[] getRegisteredServices()
   {
      Collection<ILoyaltyService> coll = services.values();
      return coll.toArray( new ILoyaltyService[coll.size()]);
   }

   //--------------------------------------- private

   private LinkedHashMap<String, ILoyaltyService> services = new LinkedHashMap<String, ILoyaltyService>();


   ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isPCLoyaltyServiceAvailable() {
        // Direct registration under "PcLoyalty" wins. Otherwise the service registered as
        // NAME_MANY is cast to TManyLoyaltyService, so anything else under that name throws
        // ClassCastException.
        if( getServiceByName( "PcLoyalty" ) != null )
        {
            return true;
        }

        ILoyaltyService service = getServiceByName( TManyLoyaltyService.NAME_MANY );
        if( service != null )
        {
            return ((TManyLoyaltyService )service).getPCLoyaltyService() != null;
        }

        return false;

    }

    @Override
    public boolean isMplatformServiceAvailable()
    {
        if( getServiceByName( "MPlatform" ) != null )
        {
            return true;
        }

        ILoyaltyService service = getServiceByName( TManyLoyaltyService.NAME_MANY );
        if( service != null )
        {
            return ((TManyLoyaltyService )service).getMPlatformLoyaltyService() != null;
        }

        return false;
    }

        @Override
    public boolean isXLoyaltyServiceAvailable()
    {
        if( getServiceByName( "X" ) != null )
        {
            return true;
        }

        ILoyaltyService service = getServiceByName( TManyLoyaltyService.NAME_MANY );
        if( service != null )
        {
            return ((TManyLoyaltyService )service).getXLoyaltyService() != null;
        }

        return false;
    }
    @Override
    public TPCLoyaltyService getPCLoyaltyServiceAvailable()
    {
        // Whatever is registered as "PcLoyalty" must be a TPCLoyaltyService or the cast throws
        // ClassCastException. If neither name is present, the method returns null.
        ILoyaltyService serwis = getServiceByName( "PcLoyalty" );
        if( serwis != null )
        {
            return (TPCLoyaltyService )serwis;
        }

        serwis = getServiceByName( TManyLoyaltyService.NAME_MANY );
        if( serwis != null )
        {
            return ((TManyLoyaltyService )serwis).getPCLoyaltyService();
        }

        return null;
    }

    @Override
    public TProfitCardLoyService getProfitCardLoyaltyServiceAvailable()
    {
        ILoyaltyService serwis = getServiceByName( "ProfitCardLoyalty" );
        if( serwis != null )
        {
            return (TProfitCardLoyService )serwis;
        }

        serwis = getServiceByName( TManyLoyaltyService.NAME_MANY );
        if( serwis != null )
        {
            // Casts the result of getProfitCardService. A null there passes through the cast and
            // is returned as null.
            return (TProfitCardLoyService )(((TManyLoyaltyService )serwis).getProfitCardService());
        }

        return null;
    }
}
