/*
 * Sends one label print request to a label server client on the local host. main fills a
 * TPolaEtykietkiTowaru with sample product fields such as prices, names, barcode, dates and
 * descriptions, connects with TKkSerwerClient, asks it to print the label, then queries the server
 * status and prints it before flushing and closing the client. Any Throwable, including a failed
 * connection, is reported with its message and stack trace.
 */
package test;

import pl.com.galnolix.pcm72.kkserwer.TKkSerwerClient;
import pl.com.galnolix.pcm72.kkserwer.TPolaEtykietkiTowaru;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 * Wysylka rozkazow wydruku etykietek do kkserwera.exe.
 * 
 */

public class TTestWydrukEtykiet {
    
    public static void main(String[] args) {
        TPolaEtykietkiTowaru wzEtykiet = new TPolaEtykietkiTowaru();
        
        try {
            wzEtykiet.setStanTowaru(TNumbersFactory.createNumber("11.2"));
            // The name mixes Polish diacritics with a backslash, which is written escaped once in
            // the Java literal.
            wzEtykiet.setNazwa("ąśćężółń\\ĄÓ");
            wzEtykiet.setNazwaSkr("Skrót nazwy");
            wzEtykiet.setKodKresk("1234567890123");
            wzEtykiet.setCenaDet(TNumbersFactory.createNumber("2.99"));
            wzEtykiet.setCenaHurt(TNumbersFactory.createNumber("2.49"));
            wzEtykiet.setCenaNoc(TNumbersFactory.createNumber("3.99"));
            wzEtykiet.setCenaDod(TNumbersFactory.createNumber("4.29"));
            wzEtykiet.setCenaZak(TNumbersFactory.createNumber("1.40"));
            wzEtykiet.setOpis1("Opis1");
            wzEtykiet.setOpis2("Opis2");
            wzEtykiet.setOpis3("Opis3");
            wzEtykiet.setOpis4("Opis4");
            wzEtykiet.setDostawcaNazwaSkr("");
            wzEtykiet.setDostawcaKod("");
            wzEtykiet.setDataBiez(TDateTimeFactory.createDateTime());
            wzEtykiet.setDataDok(TDateTimeFactory.createDateTime());
            wzEtykiet.setTerminWazn(7);
            wzEtykiet.setJm("JmNazwa");
            wzEtykiet.setPkwiu("Pkwiu");
            wzEtykiet.setSww("Indeks2");
            wzEtykiet.setNotatki("Notatki");
            wzEtykiet.setIloscTowaru(1);
            wzEtykiet.setCenaZa(TNumbersFactory.createNumber("2.11"));
            // CenaHurt and CenaNoc were already set above; these later calls pass 3.11 and 4.11.
            wzEtykiet.setCenaHurt(TNumbersFactory.createNumber("3.11"));
            wzEtykiet.setCenaNoc(TNumbersFactory.createNumber("4.11"));

            TKkSerwerClient kkSerwer = TKkSerwerClient.create("127.0.0.1", 9999, null, "");
            kkSerwer.printEtykietke(wzEtykiet, 18);
            // The status is requested after the print order, and each of its four fields is
            // printed on one line.
            TKkSerwerClient.TKkSerwerInfo serverInfo = kkSerwer.askServerInfo();
            System.out.println("Wersja="+serverInfo.getWersja()+", Blad="+serverInfo.getBlad()+", Zajety="+serverInfo.getZajety()+", Ostrzezenie="+serverInfo.getOstrzezenie());
            kkSerwer.flush();
            kkSerwer.close();
            
        } catch (Throwable e) {
            System.out.println("Error="+e.getMessage());
            e.printStackTrace();
        }
    }
}
