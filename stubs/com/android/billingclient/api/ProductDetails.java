// Stand-in for Google Play Billing's ProductDetails: bare, as no details query of that kind is answered here.
package com.android.billingclient.api;

public class ProductDetails {
}
