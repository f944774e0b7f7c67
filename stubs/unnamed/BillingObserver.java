/*
 * Stand-in for the billing library's observer interface (robotmedia's IBillingObserver), whose
 * package was lost in the first commit (imported as unnamed.BillingObserver). Its one implementer,
 * the abstract SyvavoBillingObserver, overrides nothing of it, so it declares nothing.
 */
package unnamed;

public interface BillingObserver {
}
