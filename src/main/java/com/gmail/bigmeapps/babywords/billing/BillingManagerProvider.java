/*
 * Lets a component hand out a BillingManager to code that needs billing.
 */
package com.gmail.bigmeapps.babywords.billing;

public interface BillingManagerProvider {
    BillingManager getBillingManager();
}
