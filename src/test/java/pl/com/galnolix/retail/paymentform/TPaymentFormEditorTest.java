/*
 * Loads two payment-form rows into TPaymentFormBuffer through a single-thread executor and waits
 * for the executor to drain. It then edits the card form with editors from
 * TRetailPaymentFormFactory. The checks cover four rules: edits stay in the editor until
 * acceptChanges; the name and external id have length limits; the stored service is matched
 * against the offered card services ignoring case; and switching to cash clears the service while
 * keeping the external id.
 */
package pl.com.galnolix.retail.paymentform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** G6: payment forms loaded into the buffer, then edited. */
class TPaymentFormEditorTest {

   /**
    * Builds a row with the fields the buffer reads; Type 2 is read back as CARD below, and
    * PaymentServiceName is kept as given.
    */
   private static UdrStruct row(int id, String name, int type, String service) {
      TBasicUdrStruct s = new TBasicUdrStruct();
      s.addIdentifierValue("PaymentFormId", TUdrIdFactory.createIdFactory().createFromInt(id));
      s.addStringValue("Name", name);
      s.addBooleanValue("IsChangeAllowed", true);
      s.addIntegerValue("Type", type);
      s.addBooleanValue("IsDeleted", false);
      s.addBooleanValue("IsReadOnly", false);
      s.addStringValue("PaymentServiceName", service);
      return s;
   }

   /**
    * Minimal service info; the editor's service domain shows getDescription, so "SIX" appears as
    * "Terminal SIX".
    */
   private static ICardPaymentServiceInfo card(String name) {
      return new ICardPaymentServiceInfo() {
         public String getName() { return name; }
         public String getDescription() { return "Terminal " + name; }
      };
   }

   @Test
   void bufferedFormIsEditedAndAcceptedByTypeRules() throws Exception {
      // Shutting the executor down and awaiting termination makes sure all work the buffer queued
      // on it has finished before the buffer is read.
      ExecutorService ex = Executors.newSingleThreadExecutor();
      TPaymentFormBuffer buf = new TPaymentFormBuffer((IEventJournal) null, ex);
      buf.updateWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {
            row(1, "Gotówka", 0, ""), row(2, "Karta", 2, "six") }));
      ex.shutdown();
      assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));
      // Index 1 is the second row, "Karta".
      IPaymentForm karta = buf.get(1);
      assertEquals(IPaymentForm.PaymentType.CARD, karta.getType());
      assertEquals("six", karta.getPaymentServiceName());

      IPaymentFormEditor ed = TRetailPaymentFormFactory.createPaymentFormEditor(karta, true, true,
            new ICardPaymentServiceInfo[] { card("PAYTEL"), card("SIX") }, new IServiceInfo[0]);
      // the stored service is found ignoring case; the picker writes the chosen service's name
      assertEquals(1, ed.getPaymentServiceDef().getValueAsDomainIndex());
      assertEquals("Terminal SIX", ed.getPaymentServiceDef().getPropertyDomain().getValueAt(1));
      // Picks index 0, so accepting will write "PAYTEL".
      ed.getPaymentServiceDef().setValueAsDomainIndex(0);
      // A 61-character name is rejected.
      assertThrows(EPaymentFormEditingException.class, () -> ed.setName("x".repeat(61)));
      // A 21-digit external id is rejected with the TOO_LONG_EXT_ID type; the shorter "K-1" below
      // is accepted.
      EPaymentFormEditingException tooLong = assertThrows(EPaymentFormEditingException.class,
            () -> ed.setExternalId("123456789012345678901"));
      assertEquals(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_EXT_ID, tooLong.getType());
      ed.setExternalId("K-1");
      ed.setName("Karta płatnicza");
      // Until acceptChanges the form itself still holds the old name.
      assertEquals("Karta", karta.getName());
      ed.acceptChanges();
      assertEquals("Karta płatnicza", karta.getName());
      assertEquals("PAYTEL", karta.getPaymentServiceName());
      // The underlying UDR row still carries Type 2 after the edit.
      assertEquals(2, karta.asUdr().getFieldIntegerValue("Type").intValue());

      // switching the type to cash clears the card service on accept
      IPaymentFormEditor ed2 = TRetailPaymentFormFactory.createPaymentFormEditor(karta, false, true,
            new ICardPaymentServiceInfo[] { card("SIX") }, new IServiceInfo[0]);
      // Domain index 0 is CASH, as the check after accept shows.
      ed2.getTypeDefinition().setValueAsDomainIndex(0);
      // The editor drops service-name support as soon as the type changes, before anything is
      // accepted.
      assertFalse(ed2.isPaymentServiceNameSupported());
      ed2.acceptChanges();
      assertEquals(IPaymentForm.PaymentType.CASH, karta.getType());
      assertEquals("", karta.getPaymentServiceName());
      // The external id set by the first editor survives the type change.
      assertEquals("K-1", karta.getExternalId());
   }
}
