package common;

/**
 * Stands for the shrunk build's androidx.work.impl.model.WorkSpec as a request builder holds it
 * before build(): the settings the builder hands to the real request. Delays are in ms.
 */
public class WorkSpec {
    public long initialDelay;
}
