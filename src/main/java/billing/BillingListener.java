package billing;

/**
 * Marks the activity that hosts billing (MainActivity); the shop and its plan rows hold it.
 */
public interface BillingListener {
}
