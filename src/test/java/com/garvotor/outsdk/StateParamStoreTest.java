/*
 * Checks how StateParamStore counts state codes and merges them into the stored string. Because
 * the store is a shared instance, setUp saves once to empty counts left by other tests, then
 * clears the string.
 */
package com.garvotor.outsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateParamStoreTest {
    private Context context;
    private StateParamStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = StateParamStore.getInstance();
        store.saveStates(context);
        StateStorage.writeStateInfo(context, "");
    }

    private static BankCardInfo card(String bankCode) {
        BankCardInfo card = new BankCardInfo();
        card.bankCode = bankCode;
        return card;
    }

    @Test
    public void countsSavedTwiceAreMerged() {
        // Counts add up across saves. The first save writes 90 twice and the second adds one more
        // 90, giving 90-3, while the card and channel calls each add one key once.
        store.addCardState(card("zfb"));
        store.addStateParam("90-");
        store.addStateParam("90-");
        store.saveStates(context);
        store.addStateParam("90-");
        store.addChannelState("360bi");
        store.saveStates(context);
        assertEquals("14-1|71-1|90-3", StateStorage.readStateInfo(context));
    }

    @Test
    public void branchesPickTheirStateOrNone() {
        // Only some branch calls record a state: these six calls leave four keys, each counted
        // once.
        store.addCardStateFor(card("360bi"), true);
        store.addCardStateFor(card("360bi"), false);
        store.addCardStateFor(card("LT_CARD"), true);
        store.addDefaultCardState(card("unknown"));
        store.addRangeState("99-");
        store.addCodeState("80-");
        store.saveStates(context);
        assertEquals("10-1|16-1|57-1|80-1", StateStorage.readStateInfo(context));
    }

    @Test
    public void nothingAddedKeepsStoredCounts() {
        // A save with nothing pending keeps the stored 14-2 as it was.
        StateStorage.writeStateInfo(context, "14-2");
        store.saveStates(context);
        assertEquals("14-2", StateStorage.readStateInfo(context));
    }
}
