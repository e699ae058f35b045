/*
 * Maps a subscription to a row of the ORMLite "subscription" table and gives it a change signal
 * and a hash key. persist writes through the DAO from the app's PersistenceManager, and getHashKey
 * identifies a subscription by product and start date whatever its database id.
 */
package com.melleza.bpscatalog.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.persistence.PersistenceManager;
import com.melleza.bpscatalog.signal.Signal;
import com.melleza.bpscatalog.signal.SignalFactory;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A subscription to a product; it is open while it has no end date.
 */
@DatabaseTable(tableName = "subscription")
public class Subscription {
    /**
     * Generated by the database, so a subscription built in code holds 0 here until it is created.
     */
    @DatabaseField(generatedId = true) int id;
    @DatabaseField String productId;
    @DatabaseField Date startDate;
    @DatabaseField Date endDate;

    /**
     * Not a database field, so a subscription loaded from the table starts with a fresh signal and
     * no handlers.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Subscription>>>();

    /**
     * The no-argument constructor that ORMLite uses when it reads rows.
     */
    Subscription() {}

    public Subscription(String productId, Date startDate, Date endDate) {
        this.productId = productId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public static Dao<Subscription, Integer> getDao() throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(Subscription.class);
    }

    /**
     * Returns a new key on each call; keys from two calls on an unchanged subscription compare
     * equal.
     */
    public SubscriptionHashKey getHashKey() {
        return new SubscriptionHashKey(productId, startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
        return _changedSignal;
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    /**
     * Equal for subscriptions to the same product that start at the same time.
     */
    public static class SubscriptionHashKey {
        private final String _productId;
        private final Date _startDate;

        /**
         * Package-private, so keys are built only from within the model package.
         */
        SubscriptionHashKey(String productId, Date startDate) {
            _productId = productId;
            _startDate = startDate;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SubscriptionHashKey))
                return false;
            SubscriptionHashKey other = (SubscriptionHashKey) obj;
            // Objects.equals treats two nulls as equal, and endDate and id play no part, so
            // closing a subscription keeps its key.
            return Objects.equals(_productId, other._productId) && Objects.equals(_startDate, other._startDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(_productId, _startDate);
        }
    }
}
