/*
 * Stand-in for the robotmedia Android Billing Library's Transaction (net.robotmedia.billing.model),
 * which no registry serves: a purchase the market reported. The code only passes it on (and
 * serializes it to JSON); nothing in the tree builds one, so it holds no members.
 */
package net.robotmedia.billing.model;

public class Transaction {
}
