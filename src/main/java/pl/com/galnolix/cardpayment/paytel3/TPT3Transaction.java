/*
 * Runs one card operation against the payment terminal and reports the outcome to the editor.
 * executePayment logs the start, calls doOperation, and turns a normal return into acceptance or
 * an ECardPaymentException into a decline with its message. doOperation picks the request by
 * direction (day report, pairing, or sale, refund and last transaction), sends it, then reads
 * packets in a loop, answering terminal prompts and cancel requests until a final packet arrives
 * or the link drops. It shares the service's terminal, key and data directory, and keeps the
 * cashback amount in a field that executePayment copies to the editor afterwards.
 */
package pl.com.galnolix.cardpayment.paytel3;

import static java.lang.String.format;
import static java.util.logging.Level.FINE;
import static java.util.logging.Level.WARNING;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_DayReport;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_LastTransaction;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_Pairing;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.generateAESKey;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.parseNumber;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.processB2;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.processCashback;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.processK1;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.processK2;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.processK3;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.processK4;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.verifyB2;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.verifyB4;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.verifyS2;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.verifySB;
import static pl.com.galnolix.cardpayment.frob.TFROBTools.writeAESKey;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataI1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataM1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataP1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSB;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TPT3Transaction implements ICardPaymentTransaction {

  private final ICardPaymentVisualEditorListener visualEditor;
  private final TPT3Service service;
  /**
   * Set by doOperation from processCashback and possibly replaced by the amount in the S2 reply;
   * it stays null for day reports and pairing, and then executePayment leaves the editor's
   * cashback untouched.
   */
  private INumber cashBackAmount = null;

  TPT3Transaction(ICardPaymentVisualEditorListener visualEditor, TPT3Service service) {
    this.visualEditor = visualEditor;
    this.service = service;
  }

  @Override
  public void executePayment(ICardPaymentEditor editor) {

    // The editor stays locked for the whole exchange; the success and decline paths below end with
    // unlockEditor or closeEditor.
    visualEditor.lockEditor();
    visualEditor.setMessage("Komunikacja z terminalem...");

    try {

      // Only the start log line depends on direction here; sale and refund also log the amount
      // with two decimals, e.g. 12.5 is logged as 12.50.
      if (editor.getDirection() == CPD_DayReport) {
        service.eventLog.logEvent(FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
      } else 
      if (editor.getDirection() == CPD_Pairing) 
        {
            service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie operacji parowania urządzenia");
        }
        else 
        if (editor.getDirection() == CPD_LastTransaction) 
        {
            service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie operacji pobrania ostatniej transakcji");
        } 
      else if (editor.getDirection() == CP_Direction.CPD_Refund) {
        service.eventLog.logEvent(FINE, format("-> Rozpoczęcie transakcji zwrotu na kwotę %szł", editor.getAmount().toStringFormatted("0.00")));
      } else {
        service.eventLog.logEvent(FINE, format("-> Rozpoczęcie transakcji na kwotę %szł", editor.getAmount().toStringFormatted("0.00")));
      }

      doOperation(editor);

      if (editor.getDirection() == CP_Direction.CPD_DayReport || editor.getDirection() == CP_Direction.CPD_LastTransaction || editor.getDirection() == CPD_Pairing) 
      {
        service.eventLog.logEvent(FINE, format("<- Zakończono operację"));
      } 
      else 
      {
        service.eventLog.logEvent(FINE, format("<- Zakończono transakcję"));
      }
      // W przypadku przerwanej operacji został zgłoszony wyjątek ECardPaymentException i 
      // operacja nie dochodzi tutaj

      editor.setAcceptance(true);
      editor.setSessionFinished(true);
      editor.setDeclinedMessage("");
      editor.setAccountNumber("");

      // Only copied when doOperation produced an amount, which can happen for sale, refund and
      // last-transaction runs.
      if (cashBackAmount != null) {
        editor.setAmountCashback(cashBackAmount);
      }

      // Reports and pairing leave the editor open for the user to read, while a sale or refund
      // shows the acceptance message for 1.5 seconds and then closes the editor itself.
      if (editor.getDirection() == CP_Direction.CPD_DayReport || editor.getDirection() == CP_Direction.CPD_LastTransaction) {
        visualEditor.setMessage("Transakcja zakończona.");
        visualEditor.unlockEditor();
      } else if (editor.getDirection() == CP_Direction.CPD_Pairing) {
        visualEditor.setMessage("Parowanie zakończone.");
        visualEditor.unlockEditor();
      } else {
        visualEditor.setMessage("Transakcja zaakceptowana.");
        TTools.sleep(1500);
        visualEditor.closeEditor();
      }

    } catch (ECardPaymentException ex) {
      // Only ECardPaymentException is caught here; doOperation converts any other Exception into
      // one, so a failure inside it ends here as a decline.
      service.eventLog.logEvent(WARNING, "<- " + ex.getMessage());

      editor.setAcceptance(false);
      editor.setSessionFinished(true);
      
      // A null message leaves the declined message as it was, while the visual editor still
      // receives the message, null or not.
      if( ex.getMessage() != null )
      {
        editor.setDeclinedMessage(ex.getMessage());
      }
      editor.setAccountNumber("");

      visualEditor.setMessage(ex.getMessage());
      visualEditor.unlockEditor();
    }
  }

  /**
   * Returns normally only after a final reply (SB or S2 verified against the request token, B4 for
   * pairing) or right after the day-report request is sent; any other end, including a lost
   * connection, is an exception. The finally block locks cancel and calls
   * disableCommunication(true) on every exit.
   */
  private void doOperation(ICardPaymentEditor editor) throws pl.com.galnolix.cardpayment.ECardPaymentException {

    try {
      AFROBData data;
      AFROBData outdata;
      // Starts as the current key; pairing replaces it with a freshly generated one, which is
      // saved only after B4 is verified.
      byte[] aesKey = service.AESKey;
      boolean cancelPressed = false;
      // Token of the last packet sent; each verify call checks a reply against it, and pairing
      // moves it to the token of the B2 response.
      String token = "";

      // Clearing the buffer before enabling communication keeps data left from an earlier exchange
      // from being read as a reply to this request.
      service.terminal.cleanBuffer();
      service.terminal.enableCommunication(); // Włącz wątek komunikacji z terminalem

      // Obsługa raportu
      if (editor.getDirection() == CPD_DayReport) {
        // The day report sends M1 and returns after a 2.5 second wait, which comes before finally
        // disables communication; no reply is read.
        TFROBDataM1 m1 = new TFROBDataM1();

        m1.setZdarzenie("20"); // 20 = zamknięcie dnia;
        m1.setKomunikat("Zamknięcie dnia na kasie");

        token = m1.getTokenPakietu();

        visualEditor.setMessage("Wysyłanie zlecenia na terminal...");
        service.terminal.sendData(m1);
        TTools.sleep(2500);
        return;
      } else {
        if (editor.getDirection() == CPD_Pairing) 
        {
            // Pairing starts with B1, carrying the protocol version and this device's ID; the loop
            // below then expects B2.
            TFROBDataB1 b1 = new TFROBDataB1();

            b1.setWersjaProtokolu("160");
            b1.setProducent("Example Vendor");
            b1.setTyp("PC-POS7/mPos");
            b1.setIdentyfikatorUrzadzenia(service.terminal.INFO_DEVICE_ID);

            token = b1.getTokenPakietu();
            service.terminal.sendData(b1);
        }
        else
        {
            // Runs for every direction other than pairing, last transaction included, before the
            // S1 request is built.
            cashBackAmount = processCashback(visualEditor, editor, service.isCashBackAvailable);
            TFROBDataS1 s1 = new TFROBDataS1();

            // Operation type S is sale, Z is refund and K is last transaction; sale and refund
            // send the POS transaction number as text, last transaction sends an empty document
            // ID, and any other direction leaves both unset.
            if (editor.getDirection() == CP_Direction.CPD_Sale) {
                s1.setTypOperacji("S");
                s1.setIdentyfikatorDokumentuSprzedazy(Integer.toString(editor.getPOSTransactionNumber()));
            } else if (editor.getDirection() == CP_Direction.CPD_Refund) {
                s1.setTypOperacji("Z");
                s1.setIdentyfikatorDokumentuSprzedazy(Integer.toString(editor.getPOSTransactionNumber()));
            } 
            else if (editor.getDirection() == CPD_LastTransaction) 
            {
                s1.setTypOperacji("K");
                s1.setIdentyfikatorDokumentuSprzedazy("");
            }


            s1.setIdentyfikatorECR(service.terminal.INFO_DEVICE_ID);
            s1.setKwotaSprzedazyBrutto(parseNumber(editor.getAmount()));
            s1.setWartoscSprzedazyNetto("");
            s1.setWartoscVAT("");
            s1.setKodWaluty("PLN");
            // parseNumber also receives cashBackAmount when it is null; the maximum cashback is
            // forced to 0 whenever no cashback was requested, null or zero.
            s1.setKwotaCashback(parseNumber(cashBackAmount));
            if (cashBackAmount == null || cashBackAmount.isZero()) {
                s1.setMaksymalnaKwotaCashback("0");
            }

            token = s1.getTokenPakietu();
            service.terminal.sendData(s1);
        }

        visualEditor.setMessage("Przetwarzanie...");

        // Each pass reads one packet, handles it, then checks for cancel; the loop continues only
        // while the terminal reports a connection, so falling out of it means the link was lost.
        do {

          data = service.terminal.readData();

          switch (data.getTypPakietu()) {
            
            case SB:
              {
                // SB is a final reply: if verifySB returns without an exception, the operation
                // ends as a success.
                visualEditor.lockCancel();
                TFROBDataSB fsb = (TFROBDataSB) data;

                verifySB(fsb, token);

                return;
              }

            // K packets are prompts: the terminal's pause check is on while the process helper
            // produces an answer with the visual editor and that answer is sent, then it is turned
            // off and the loop keeps reading. K2, K3, K4 and K7 follow the same pattern.
            case K1: {
              visualEditor.lockCancel();

              service.terminal.setTerminalPauseCheck(true);
              TFROBDataK1 tmpData = (TFROBDataK1) data;

              outdata = processK1(visualEditor, tmpData);

              service.terminal.sendData(outdata);

              service.terminal.setTerminalPauseCheck(false); 

              visualEditor.lockCancel();
              // K1... nie wykonujemy żadnego return
            }
            break;
            case K2:
            {
              visualEditor.lockCancel();

              service.terminal.setTerminalPauseCheck(true); 

              TFROBDataK2 tmpData = (TFROBDataK2) data;

              outdata = processK2(visualEditor, tmpData);

              service.terminal.sendData(outdata);

              service.terminal.setTerminalPauseCheck(false); 

              visualEditor.lockCancel();
              // K2... nie wykonujemy żadnego return
            }
            break;

            case K3:
            {
              visualEditor.lockCancel();

              service.terminal.setTerminalPauseCheck(true); 

              TFROBDataK3 tmpData = (TFROBDataK3) data;
              outdata = processK3(visualEditor, tmpData);

              service.terminal.sendData(outdata);

              service.terminal.setTerminalPauseCheck(false); 

              visualEditor.lockCancel();
              // K3... nie wykonujemy żadnego return
            }
            break;

            case K4:
            {
              visualEditor.lockCancel();

              service.terminal.setTerminalPauseCheck(true); 

              TFROBDataK4 tmpData = (TFROBDataK4) data;

              outdata = processK4(visualEditor, tmpData);

              service.terminal.sendData(outdata);

              service.terminal.setTerminalPauseCheck(false); 

              visualEditor.lockCancel();
              // K4... nie wykonujemy żadnego return
            }
            break;

            case I1: //Bieżący krok operacji
            {
              visualEditor.lockCancel();
              // A progress step clears cancelPressed, so a cancel seen after this point sends a
              // new P1 even if one was sent earlier.
              cancelPressed = false;
              // Pokaż postęp operacji
              TFROBDataI1 pak = (TFROBDataI1) data;

              visualEditor.setMessage(pak.getProgressMessage());
            }
            break;
            
            case K7:
            {
              visualEditor.lockCancel();

              service.terminal.setTerminalPauseCheck(true); 

              TFROBDataK7 tmpData = (TFROBDataK7) data;
              outdata = TFROBTools.processK7(visualEditor, tmpData);

              service.terminal.sendData(outdata);

              service.terminal.setTerminalPauseCheck(false); 

              visualEditor.lockCancel();
              // K7... nie wykonujemy żadnego return
            }
            break;
                        
            // Nothing arrived; control goes straight to the cancel check, which is how a cancel is
            // noticed while waiting.
            case EMPTY:
              // Brak danych z terminala, więc sprawdź tylko przerwanie
              break;

            case B2: {
              visualEditor.lockCancel();

              // Pakiet init   - logowanie
              TFROBDataB2 pak = (TFROBDataB2) data;

              // Pairing handshake: B2 must match the B1 token, then a new key is generated and
              // sent in the response, whose token becomes the one B4 must match.
              verifyB2(pak, token);
              aesKey = generateAESKey();

              outdata = processB2(pak, aesKey);
              token = outdata.getTokenPakietu();

              service.terminal.sendData(outdata);

              visualEditor.lockCancel();
            }
            break;

            case B4: {
              visualEditor.lockCancel();
              // Pakiet init odpowiedz   - logowanie

              TFROBDataB4 pak = (TFROBDataB4) data;

              // The new key reaches the data directory, the service and the terminal only after B4
              // is verified, so a handshake that fails earlier keeps the old key in all three
              // places.
              verifyB4(pak, token);

              writeAESKey(service.dataDir, aesKey);

              service.AESKey = aesKey;
              service.terminal.setAESKey(aesKey);

              // As in the service constructor, an encoding failure is logged by message and does
              // not stop the operation.
              try {
                service.eventLog.logEvent(FINE, format("FROB_PARAMS[" + TFROBTools.encData(TTools.bytes2HexString(aesKey)) + "]"));
              } catch (Exception ex) {
                service.eventLog.logEvent(FINE, format("FROB_PARAMS[" + ex.getMessage() + "]"));
              }
              
              return;
            }
            
            case S2: {
              visualEditor.lockCancel();
              // Odpowiedź z danymi sprzedaży
              TFROBDataS2 pak = (TFROBDataS2) data;

              verifyS2(pak, token);

              // Jeśli podana kwota CASHBACK niezgodna z żądaną
              // to wyświetl komunikat            
              if (pak.getKwotaCashbackDoWyplaty().length() > 0 && cashBackAmount != null) {
                INumber amount = parseNumber(pak.getKwotaCashbackDoWyplaty());

                if (amount.compareTo(cashBackAmount) != 0) {
                  visualEditor.showErrorMessage("Kwota CashBack inna niż zadeklarowana");
                }

                cashBackAmount = amount;
              }

            }
            // S2 ends the operation as a success once the checks above pass.
            return;

            // Unknown packet types are logged and skipped, and the loop keeps waiting.
            default:
              visualEditor.lockCancel();
              service.eventLog.logEvent(WARNING, "    Nieobsługiwany: " + data.getTypPakietu());
              break;

          }

          // P1 goes to the terminal only once per cancel, because cancelPressed blocks a resend on
          // later passes until an I1 packet clears it; the loop still waits for the terminal's
          // final reply or a lost link.
          if (visualEditor.isCanceled() && !cancelPressed) {
            // ----------------- Przerwanie operacji -------------------------------
            // Naciśnięto cancel, trzeba to przekazać terminalowi
            cancelPressed = true;
            TFROBDataP1 p1 = new TFROBDataP1();
            service.terminal.sendData(p1); // 0x50, 0x31 - P1 - Przerwij operację w toku

          }
        } while (service.terminal.isConnected());

        // Reached only when isConnected returns false.
        throw new ECardPaymentException("Brak połączenia z terminalem");
      }
    } catch (ECardPaymentException ex) {
      throw ex;
    } catch (Exception ex) {
      // Other exceptions are wrapped with only their message, so callers see a single exception
      // type; a null message is carried over as null.
      throw new ECardPaymentException(ex.getMessage());
    } finally {
      visualEditor.lockCancel();
      service.terminal.disableCommunication(true);
    }
  }

  @Override
  public boolean isLastTransactionAvailable() {
    // Delegates to the service, which returns true.
    return service.isLastTransactionAvailable();
  }
}
