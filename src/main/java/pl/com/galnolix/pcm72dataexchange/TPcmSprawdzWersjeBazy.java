/*
 * Runs a database-structure pass over the PCM tables by calling a static check on each table
 * class, in a fixed sequence, with the same ISqlDbResource and the flag false. Two entry points
 * are used: checkOptionalFields on some classes and sprawdzWersjeBazy on the others. Nothing is
 * returned or collected. The class holds no state, so each caller supplies the resource, and every
 * check in the pass shares it. Nothing here catches exceptions, so a failure in one check stops
 * all the checks after it.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.pcm72db.Pcm72Artykul;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72DefinicjaKodu;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokBon;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72DokKurs;
import pl.com.galnolix.pcm72db.Pcm72EKopiaRapFiskalny;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72Fraza;
import pl.com.galnolix.pcm72db.Pcm72HarmCeny;
import pl.com.galnolix.pcm72db.Pcm72HarmCykl;
import pl.com.galnolix.pcm72db.Pcm72HarmHarm;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72KasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72KontoBankoweKontr;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Kraj;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72LogOperation;
import pl.com.galnolix.pcm72db.Pcm72LogTypeDef;
import pl.com.galnolix.pcm72db.Pcm72LogValChangeNum;
import pl.com.galnolix.pcm72db.Pcm72LogValChangeTxt;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72PozPar;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaPar;
import pl.com.galnolix.pcm72db.Pcm72RegulaParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozPar;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72SkladnikDefinicjiKodu;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepDefinicjaKodu;
import pl.com.galnolix.pcm72db.Pcm72SklepFraza;
import pl.com.galnolix.pcm72db.Pcm72SklepKasa;
import pl.com.galnolix.pcm72db.Pcm72SklepOplata;
import pl.com.galnolix.pcm72db.Pcm72SklepPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepSkladnikDefinicjiKodu;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72TypOs;
import pl.com.galnolix.pcm72db.Pcm72Vat;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72Zgoda;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Has no fields and is never instantiated here; it only hosts the static entry point below.
 */
public class TPcmSprawdzWersjeBazy {

  /**
   * dbResource is passed unchanged to every call and is not checked for null in this method, so
   * handling of a null resource is left to the first callee, Pcm72Towar.checkOptionalFields.
   */
  static public void sprawdzWersjeBazyPcm(ISqlDbResource dbResource) {

    // sprawdza dodatkowe pola w istniejacych tabelach

    Pcm72Towar.checkOptionalFields(dbResource, false);
    // Every call in this method passes false as the second argument. What that flag controls is
    // defined by each callee, not here.
    Pcm72Vat.checkOptionalFields(dbResource, false);
    Pcm72KodDod.checkOptionalFields(dbResource, false);
    Pcm72SklepTowKod.checkOptionalFields(dbResource, false);
    Pcm72Asort.checkOptionalFields(dbResource, false);
    // The sprawdzWersjeBazy entry point first appears here and from now on alternates with
    // checkOptionalFields; both are called with the same resource and flag.
    Pcm72RegulaSklep.sprawdzWersjeBazy(dbResource, false);
    Pcm72RegulaDok.sprawdzWersjeBazy(dbResource, false);
    // The rule tables follow a repeating pattern: the base table, then its Szczeg table, then the
    // Sklep-prefixed Szczeg table. Here that is RegulaDok, RegulaDokSzczeg and
    // SklepRegulaDokSzczeg.
    Pcm72RegulaDokSzczeg.sprawdzWersjeBazy(dbResource, false);
    Pcm72SklepRegulaDokSzczeg.sprawdzWersjeBazy(dbResource, false);
    Pcm72RegulaPozDok.sprawdzWersjeBazy(dbResource, false);
    Pcm72RegulaPozDokSzczeg.sprawdzWersjeBazy(dbResource, false);
    Pcm72TekstPoz.sprawdzWersjeBazy(dbResource, false);
    // The four Log classes run back to back in this order: the type definition, the operation, the
    // numeric value change and the text value change.
    Pcm72LogTypeDef.sprawdzWersjeBazy(dbResource, false);
    Pcm72LogOperation.sprawdzWersjeBazy(dbResource, false);
    Pcm72LogValChangeNum.sprawdzWersjeBazy(dbResource, false);
    Pcm72LogValChangeTxt.sprawdzWersjeBazy(dbResource, false);
    Pcm72DokBon.sprawdzWersjeBazy(dbResource, false);
    // Calls run strictly in the written order, and this method declares no dependency between
    // them. If one check relies on something an earlier check sets up, only keeping this order
    // guarantees it.
    Pcm72Kontrahent.checkOptionalFields(dbResource, false);
    Pcm72Dok.checkOptionalFields(dbResource, false);
    // The paragon rule group repeats the pattern used for the document rules above, ending with
    // the Sklep-prefixed Szczeg table.
    Pcm72RegulaPozPar.sprawdzWersjeBazy(dbResource, false);
    Pcm72RegulaPozParSzczeg.sprawdzWersjeBazy(dbResource, false);
    Pcm72RegulaPar.sprawdzWersjeBazy(dbResource, false);
    Pcm72RegulaParSzczeg.sprawdzWersjeBazy(dbResource, false);
    Pcm72SklepRegulaParSzczeg.sprawdzWersjeBazy(dbResource, false);
    Pcm72FormaPlatnPos7.sprawdzWersjeBazy(dbResource, false);
    Pcm72KasaFormaPlatn.sprawdzWersjeBazy(dbResource, false);
    Pcm72EKopiaRapFiskalny.sprawdzWersjeBazy(dbResource, false);
    Pcm72TowarSkladnika.sprawdzWersjeBazy(dbResource, false);
    Pcm72SkladnikWzorca.sprawdzWersjeBazy(dbResource, false);
    Pcm72Kraj.checkOptionalFields(dbResource, false);
    Pcm72PrtMag.checkOptionalFields(dbResource, false);
    Pcm72DokKurs.checkOptionalFields(dbResource, false);
    Pcm72RegulaAsort.sprawdzWersjeBazy(dbResource, false);
    // Zgoda, TypOs, KthTypOs, ZdarzOs and StanZgody form one consecutive block of
    // sprawdzWersjeBazy calls.
    Pcm72Zgoda.sprawdzWersjeBazy(dbResource, false);
    Pcm72TypOs.sprawdzWersjeBazy(dbResource, false);
    Pcm72KthTypOs.sprawdzWersjeBazy(dbResource, false);
    Pcm72ZdarzOs.sprawdzWersjeBazy(dbResource, false);
    Pcm72StanZgody.sprawdzWersjeBazy(dbResource, false);
    Pcm72Artykul.checkOptionalFields(dbResource, false);
    Pcm72SklepArtykul.checkOptionalFields(dbResource, false);
    Pcm72RegulaKod.sprawdzWersjeBazy(dbResource, false);
    Pcm72Oplata.sprawdzWersjeBazy(dbResource, false);
    Pcm72SklepOplata.sprawdzWersjeBazy(dbResource, false);
    Pcm72DokKontoBankowe.checkOptionalFields(dbResource, false);
    Pcm72HarmHarm.sprawdzWersjeBazy(dbResource, false);
    Pcm72HarmCykl.sprawdzWersjeBazy(dbResource, false);
    // The DefinicjaKodu group runs as the base table, then its Skladnik table, then the
    // Sklep-prefixed copies of both, in that order.
    Pcm72DefinicjaKodu.sprawdzWersjeBazy(dbResource, false);
    Pcm72SkladnikDefinicjiKodu.sprawdzWersjeBazy(dbResource, false);
    Pcm72SklepDefinicjaKodu.sprawdzWersjeBazy(dbResource, false);
    Pcm72SklepSkladnikDefinicjiKodu.sprawdzWersjeBazy(dbResource, false);
    Pcm72Rozlicza.checkOptionalFields(dbResource, false);
    Pcm72KontoBankowe.checkOptionalFields(dbResource, false);
    Pcm72KontoBankoweKontr.checkOptionalFields(dbResource, false);
    Pcm72Bank.checkOptionalFields(dbResource, false);
    Pcm72Paragon.checkOptionalFields(dbResource, false);
    Pcm72HarmWpis.checkOptionalFields(dbResource, false);
    Pcm72HarmCeny.checkOptionalFields(dbResource, false);
    // Fraza and SklepFraza use sprawdzWersjeBazy, while the neighbouring Harm and PozPar classes
    // use checkOptionalFields, so check the entry-point name when adding a class.
    Pcm72Fraza.sprawdzWersjeBazy(dbResource, false);
    Pcm72SklepFraza.sprawdzWersjeBazy(dbResource, false);
    Pcm72PozPar.checkOptionalFields(dbResource, false);
    Pcm72SklepPozPar.checkOptionalFields(dbResource, false);
    Pcm72Kasa.checkOptionalFields(dbResource, false);
    // This is the last check. The method then returns without a result and reports nothing back
    // itself, so any failure reaches the caller only through what the callees do.
    Pcm72SklepKasa.checkOptionalFields(dbResource, false);

  }
}
