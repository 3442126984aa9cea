/*
 * Holds the state shared by label-scale drivers and sends progress messages both to the event
 * journal and to an optional listener. Subclasses fix the identity strings in the constructor.
 * init must run before any msg method, because it sets the journal they write to; it also builds
 * the per-device configuration.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Wspólna część sterowników wag: konfiguracja, dziennik, źródło danych, katalog roboczy i komunikaty postępu.
 */
abstract class ALabelScale implements ILabelScale {

    private final String className;
    private final String description;
    private final String name;
    private final String code;
    /**
     * May be null; every message method checks it before use.
     */
    private ILabelScaleProgressListener listener;

    protected TLabelScaleConfig config;
    protected IEventJournal log;
    protected int deviceId;
    protected ILabelScaleDataSource dataSource;
    /** Katalog roboczy, zakończony separatorem. */
    protected String workingDir;

    protected ALabelScale(String className, String description, String name, String code) {
        this.className = className;
        this.description = description;
        this.name = name;
        this.code = code;
    }

    /**
     * Parametry wagi są czytane z sekcji "LabelScale_deviceId" konfiguracji.
     */
    void init(IConfigParamController cfg, int deviceId, ILabelScaleDataSource dataSource, String workingDir,
            IEventJournal log, ILabelScaleProgressListener listener) {
        this.deviceId = deviceId;
        this.dataSource = dataSource;
        // Ensures a trailing separator so file names can be appended directly; for example, on
        // Linux /tmp/scale becomes /tmp/scale/.
        this.workingDir = workingDir.endsWith(File.separator) ? workingDir : workingDir + File.separator;
        this.log = log;
        this.listener = listener;
        // The config receives this driver after the other fields are set. For device 3 it reads
        // section LabelScale_3.
        this.config = new TLabelScaleConfig(cfg, "LabelScale_" + deviceId, this);
    }

    String getClassName() { return className; }
    String getDescription() { return description; }
    String getName() { return name; }
    String getCode() { return code; }

    protected void msgAdd(String text, ILabelScaleProgressListener.LPVState state) {
        // Error states are logged at SEVERE and all other states at INFO. The journal is written
        // even when there is no listener.
        log.logEvent(state == ILabelScaleProgressListener.LPVState.LPV_Error ? Level.SEVERE : Level.INFO, text);
        if (listener != null) listener.addMessage(text, state);
    }

    protected void msgS(ILabelScaleProgressListener.LPVState state) {
        if (listener != null) listener.setLastState(state);
    }

    protected void msgNotifyError(String text, Throwable ex) {
        // Errors are always logged at SEVERE with their throwable before the listener, if any, is
        // told.
        log.logEvent(Level.SEVERE, text, ex);
        if (listener != null) listener.notifyError(text, ex);
    }

    protected void msgNotifyEnd() {
        if (listener != null) listener.notifyEnd();
    }
}
