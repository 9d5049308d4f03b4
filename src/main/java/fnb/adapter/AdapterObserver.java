package fnb.adapter;

/**
 * An observer notified when a {@code BaseTemplateAdapter} has reloaded.
 */
public interface AdapterObserver {
    /**
     * Receives the adapter that changed; TemplateAdapter calls it at the end of reload().
     */
    void onAdapterChanged(final BaseTemplateAdapter adapter);
}
