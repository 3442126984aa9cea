/*
 * Tests the static marshalling in TRemoteFPWorker that carries remote printer calls inside UDR
 * structs. Every command type round-trips through the "Function" field. A reply reads as OK only
 * when it carries a true "Result". An exception packed into an "Exception" struct is rebuilt with
 * its message, its cause's message, its error type and its native code, with or without a cause.
 */
package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;

/** F9: remote printer calls marshalled to UDR structs and back. */
class TRemoteFPWorkerTest {

   @Test
   void commandNamesAndErrorsCrossTheWire() throws Exception {
      // every call, printRTAN included, has a wire name that reads back as the same call
      for (TRemoteFPWorker.FPCommandType type : TRemoteFPWorker.FPCommandType.values()) {
         // createUdr writes the command's name into "Function", and getCommandByName maps that
         // name back; an unknown name throws EFiscalPrinterConfigException instead of returning
         // null.
         TBasicUdrStruct request = TRemoteFPWorker.createUdr(type);
         assertEquals(type, TRemoteFPWorker.getCommandByName(request.getFieldStringValue("Function")));
      }
      assertThrows(EFiscalPrinterConfigException.class, () -> TRemoteFPWorker.getCommandByName("NoSuchCall"));

      TBasicUdrStruct reply = new TBasicUdrStruct();
      // A reply without a "Result" field counts as failed.
      assertFalse(TRemoteFPWorker.isResultOK(reply));
      reply.addBooleanValue("Result", true);
      assertTrue(TRemoteFPWorker.isResultOK(reply));
      // With no "Exception" struct in the reply, generateException returns without throwing.
      TRemoteFPWorker.generateException(reply);

      EFiscalPrinterException sent = new EFiscalPrinterException("Brak papieru",
            new TFPErrorDescription(EFiscalPrinterException.FPErrorType.LINE_ERROR, 17, "paper"), new Exception("device"));
      // Only the cause's message is checked after the trip, as "device".
      reply.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(sent));
      EFiscalPrinterException got = assertThrows(EFiscalPrinterException.class, () -> TRemoteFPWorker.generateException(reply));
      assertEquals("Brak papieru", got.getMessage());
      assertEquals("device", got.getCause().getMessage());
      assertEquals(EFiscalPrinterException.FPErrorType.LINE_ERROR, got.getErrorDescription().getType());
      assertEquals(17, got.getErrorDescription().getNativeErrorCode());
   }

   @Test
   void deviceErrorWithoutCauseKeepsItsTypeAndCode() throws Exception {
      // a refusal of the device (no cause) crosses the wire with its type and native code
      EFiscalPrinterException sent = new EFiscalPrinterException("Brak gotowki",
            new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 31, ""));
      TBasicUdrStruct reply = new TBasicUdrStruct();
      // The result is false and the exception struct carries the reason.
      reply.addBooleanValue("Result", false);
      reply.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(sent));
      // A null cause must not stop the packing: the message, the type and code 31 still come back.
      EFiscalPrinterException got = assertThrows(EFiscalPrinterException.class, () -> TRemoteFPWorker.generateException(reply));
      assertEquals("Brak gotowki", got.getMessage());
      assertEquals(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, got.getErrorDescription().getType());
      assertEquals(31, got.getErrorDescription().getNativeErrorCode());
   }
}
