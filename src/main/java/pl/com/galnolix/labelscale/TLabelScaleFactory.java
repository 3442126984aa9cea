/*
 * Maps a driver code to a concrete scale driver and initializes it before returning, so callers
 * always receive a ready ILabelScale.
 */
package pl.com.galnolix.labelscale;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Tworzy sterowniki wag etykietujących według kodu (LS_CASCL5000).
 */
public class TLabelScaleFactory {

    /**
     * @param code Kod sterownika.
     * @param cfg Konfiguracja; parametry wagi w sekcji "LabelScale_deviceId".
     * @param deviceId Identyfikator wagi.
     * @param dataSource Towary i właściwości wagi.
     * @param workingDir Katalog na pliki eksportu.
     * @param log Dziennik.
     * @param listener Odbiorca komunikatów postępu (może być null).
     */
    public static ILabelScale createLabelScale(String code, IConfigParamController cfg, int deviceId, ILabelScaleDataSource dataSource,
            String workingDir, IEventJournal log, ILabelScaleProgressListener listener) throws ELabelScaleException {
        ALabelScale scale;
        // Only LS_CASCL5000 is recognized. Any other code, null included, ends in an exception
        // before anything is created or initialized.
        if ("LS_CASCL5000".equals(code))
            scale = new TLabelScale_CASCL5000();
        else
            throw new ELabelScaleException("Nieznany sterownik wagi: " + code);
        // init receives the whole context, so each returned driver is bound to this one device id.
        scale.init(cfg, deviceId, dataSource, workingDir, log, listener);
        return scale;
    }
}
