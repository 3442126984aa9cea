/*
 * Holds a date filter choice made of a filter kind, optional dates, a day count and an after-today
 * flag. It reads the choice from a semicolon-separated string, taking the kind from the first
 * field case-insensitively, and writes it back through TDbLibOperatorConfig.encodeFiltr.
 * getDateAsString turns the choice into display text.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public  class  TSelectFiltrData {
    //===========================================================================================
    private TDbLibOperatorConfig.SelectFiltrData   filtrType ;
    private IDateTime                              time1     ;
    private IDateTime                              time2     ;
    /**
     * Integer so that null can mean no day count was given.
     */
    private Integer                                lastDay   ;
    private  boolean                              isAfterTodayDate;
    //===========================================================================================
    public TSelectFiltrData(String val) {
        super();
        this.filtrType = TDbLibOperatorConfig.SelectFiltrData.Today ;
        this.time1 = null;
        this.time2 = null;
        this.lastDay = null ;
        isAfterTodayDate = false ;
        // A null string keeps the Today defaults; a non-null one only overwrites the fields its
        // kind carries.
        if ( val != null )
            encodeStringFromDb(val);
    }
    public TSelectFiltrData() {
        this.filtrType = TDbLibOperatorConfig.SelectFiltrData.Today ;
        this.time1 = null;
        this.time2 = null;
        this.lastDay = null ;
        isAfterTodayDate = false ;
    }

    void clearFiltr()  {
        // Unlike the constructors, this resets to LastDay, leaving the day count null.
        setFiltrType( TDbLibOperatorConfig.SelectFiltrData.LastDay );
        time1 = null;
        time2 = null;
        lastDay = null ;
        isAfterTodayDate = false ;
    }
    public IDateTime getTime1() {
        return time1;
    }
    //===========================================================================================
    public void setTime1(IDateTime time1) {
        this.time1 = time1;
    }
    //===========================================================================================
    public IDateTime getTime2() {
        return time2;
    }
    //===========================================================================================
    public void setTime2(IDateTime time2) {
        this.time2 = time2;
    }
    //===========================================================================================
    public Integer getLastDay() {
        return lastDay;
    }
    //===========================================================================================
    public void setLastDay(Integer lastDay) {
        this.lastDay = lastDay;
    }
    //===========================================================================================
    public TDbLibOperatorConfig.SelectFiltrData getFiltrType() {
        return filtrType;
    }
    //===========================================================================================
    public void setFiltrType(TDbLibOperatorConfig.SelectFiltrData filtrType) {
        this.filtrType = filtrType;
    }
    public  boolean   isAfterTodayDate() {
        return isAfterTodayDate;
    }
    //===========================================================================================
    public  void    setAfterTodayDate(boolean b)  {
        isAfterTodayDate = b;
    }
    //===========================================================================================
    public String toStingParamValueDb()  {
        return TDbLibOperatorConfig.encodeFiltr(filtrType, lastDay, time1, time2, isAfterTodayDate);
    }
    public void encodeStringFromDb (String valDb ) {
        try {
            // The first field picks the kind, e.g. "LastDay;7;Y" gives LastDay, lastDay 7 and the
            // flag set; an unknown first field leaves every field as it was.
            String[] par = valDb.split(";") ;
            if ( par[0].equalsIgnoreCase("All") ) {
                this.filtrType = TDbLibOperatorConfig.SelectFiltrData.All ;
            }
            else if ( par[0].equalsIgnoreCase("Today") ) {
                this.filtrType = TDbLibOperatorConfig.SelectFiltrData.Today ;
                // The "Y" is read only when the field count matches exactly; any other value
                // leaves the flag unchanged rather than clearing it.
                if ( (par.length == 2) && par[1].equalsIgnoreCase("Y"))
                    isAfterTodayDate = true ;
            }
            else if ( par[0].equalsIgnoreCase("LastDay")) {
                this.filtrType = TDbLibOperatorConfig.SelectFiltrData.LastDay;
                lastDay = Integer.valueOf(par[1]);
                if ((par.length == 3) && par[2].equalsIgnoreCase("Y"))
                    isAfterTodayDate = true;
            }
            else if (par[0].equalsIgnoreCase("FromDate")) {
                this.filtrType = TDbLibOperatorConfig.SelectFiltrData.FromDate;
                // Dates must use the dd.MM.yyyy pattern; a parse failure is caught below, and
                // fields set before it keep their new values.
                this.time1 = TDateTimeFactory.createDateTime("dd.MM.yyyy", par[1]);
                if ( (par.length == 3) &&  par[2].equalsIgnoreCase("Y"))
                    isAfterTodayDate = true ;
            }
            else if (par[0].equalsIgnoreCase("Beetwen")) {
                this.filtrType = TDbLibOperatorConfig.SelectFiltrData.Beetwen;
                this.time1 = TDateTimeFactory.createDateTime("dd.MM.yyyy", par[1]);
                // Beetwen carries no after-today field, so the flag is never set from this form.
                this.time2 = TDateTimeFactory.createDateTime("dd.MM.yyyy", par[2]);
            }
        }
        catch ( EInvalidDateTimeException e1 ) {

            // Only date parse errors are handled, by printing the stack trace; the object keeps
            // whatever was set before the error.
            e1.printStackTrace();
        }
    }
    public TSelectFiltrData duplicate() {
        // Starts from the default state, then takes over every field; null dates and a null day
        // count stay null in the result.
        TSelectFiltrData    pom = new TSelectFiltrData() ;
        pom.filtrType = filtrType ;
        if ( time1 != null)   pom.time1 = TDateTimeFactory.createDateTime(time1) ;
        if ( time2 != null)   pom.time2 = TDateTimeFactory.createDateTime(time2)  ;
        if ( lastDay != null) pom.lastDay = new Integer(lastDay.intValue()) ;
        pom.isAfterTodayDate = isAfterTodayDate ;
        return pom ;

    }

    public String     getDateAsString() {
        String    str = "" ;
        switch ( this.filtrType )  {
            case All:
                str = "Wszystkie";
                break;
            case Today:
                str = Messages.getInstance().getString("TVEDocumentSelectDate.Dzis") + " "+ TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd") ;
                break;
            case Beetwen:
                String data1 = time1.toStringFormatted("yyyy-MM-dd") ;
                // Two dates on the same day, compared as yyyy-MM-dd text, are shown as one day
                // instead of a range.
                if ( data1.equalsIgnoreCase(time2.toStringFormatted("yyyy-MM-dd"))  )
                    str = "Z dnia: "+data1 ;
                else
                    str = "Z okresu od " + time1.toStringFormatted("yyyy-MM-dd")    + "  do: " + time2.toStringFormatted("yyyy-MM-dd") ;
                break;
            case LastDay:
                str = "Z ostatnich dni " + lastDay    ;
                break;
            case FromDate:
                str = "Od " + time1.toStringFormatted("yyyy-MM-dd");
                break;
        }
        // Only the first character is upper-cased; the fixed texts already start upper case, so
        // this matters mainly for the Today text from Messages.
        return str.substring(0,1).toUpperCase() + str.substring(1) ;
    }


}
