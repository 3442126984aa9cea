package pl.com.galnolix.monitoring;

/**
 * Value changes of a ChangeValue event. The code reports only Comment events (putEvent), which
 * carry no change set, so no member is used yet.
 */
public class TMonChangeSet {
}
