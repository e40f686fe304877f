/*
 * Counts occurrences of keys ending in "-" in memory and merges them into persisted totals. The
 * add* methods map a bank code, channel or key to one counter key and call addStateParam, which
 * increments it. Nothing is stored until saveStates reads the saved string through StateStorage,
 * adds the pending counts, writes the result back and clears memory. The saved form joins
 * key-and-count pairs with "|", as in "122-1|90-2". One process-wide instance from getInstance is
 * shared, and addStateParam and saveStates lock on it.
 */
package com.garvotor.outsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

/**
 * 需要存储的状态
 */
public final class StateParamStore {
    private static StateParamStore instance;
    /**
     * Counts pending since the last write, keyed by state key.
     */
    private TreeMap<String, Integer> stateMap = new TreeMap<String, Integer>();

    private StateParamStore() {
    }

    /**
     * Creates the instance lazily; synchronized so that concurrent first calls get the same
     * object.
     */
    public static synchronized StateParamStore getInstance() {
        if (instance == null) {
            instance = new StateParamStore();
        }
        return instance;
    }

    /**
     * Splits the saved string on "|", then each entry on "-", restoring the "-" on the key:
     * "90-2|122-1" gives {"122-":1, "90-":2}. Entries without a count are skipped, a non-numeric
     * count throws NumberFormatException, and null storage gives an empty map.
     */
    private static TreeMap<String, Integer> loadStateMap(Context context) {
        String param = StateStorage.readStateInfo(context);
        TreeMap<String, Integer> oldMap = new TreeMap<String, Integer>();
        if (param != null) {
            String[] states = param.split("\\|");
            if (states != null && states.length != 0) {
                for (String state : states) {
                    String[] keyAndCount = state.split("-");
                    if (keyAndCount.length >= 2) {
                        Logger.log();
                        oldMap.put(keyAndCount[0] + "-", Integer.parseInt(keyAndCount[1]));
                    }
                }
                return oldMap;
            }
        }

        Logger.log();
        Logger.log();
        return oldMap;
    }

    public final synchronized void saveStates(Context context) {
        StringBuffer sb = new StringBuffer();
        TreeMap<String, Integer> oldMap = loadStateMap(context);
        // With nothing pending, the output stays empty and storage is left as it was.
        if (!this.stateMap.isEmpty()) {
            for (String key : this.stateMap.keySet()) {
                int count = this.stateMap.get(key).intValue();
                int oldCount = oldMap.containsKey(key) ? oldMap.get(key).intValue() : 0;
                // Merge: a stored count of 2 for 90- plus 3 pending gives 5; keys found only in
                // memory start from 0.
                oldMap.put(key, Integer.valueOf(oldCount + count));
            }

            // The TreeMap writes keys in string order, so "122-" comes before "90-".
            for (String key : oldMap.keySet()) {
                int count = oldMap.get(key).intValue();
                if (sb.length() == 0) {
                    sb.append(key + count);
                } else {
                    sb.append("|" + key + count);
                }
            }
        }

        Logger.log();
        String state = sb.toString();
        // Pending counts are cleared only after a write, under the same lock as addStateParam, so
        // no increment can land between the write and the clear.
        if (!TextUtils.isEmpty(state)) {
            StateStorage.writeStateInfo(context, state);
            this.stateMap.clear();
        }

        Logger.log();
    }

    /**
     * Bank codes outside the listed ones record nothing; a null bankCardInfo throws
     * NullPointerException.
     */
    public final void addCardState(BankCardInfo bankCardInfo) {
        String bankCode = bankCardInfo.bankCode;

        if ("360bi".equals(bankCode)) {
            addStateParam("17-");
        } else if ("zfb".equals(bankCode)) {
            addStateParam("14-");
        } else if ("LT_CARD".equals(bankCode)) {
            addStateParam("30-");
        } else if ("SZX_CARD".equals(bankCode)) {
            addStateParam("25-");
        } else if ("DX_CARD".equals(bankCode)) {
            addStateParam("35-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("40-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("20-");
        } else if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("51-");
        }
    }

    public final void addCardStateFor(BankCardInfo bankCardInfo, boolean isDirectNet) {
        String bankCode = bankCardInfo.bankCode;
        Logger.log();

        // Each code is tested with the direct-network flag first and then without it; unlisted
        // codes record nothing.
        if (isDirectNet && "360bi".equals(bankCode)) {
            addStateParam("16-");
        } else if ("360bi".equals(bankCode)) {
            addStateParam("57-");
        } else if (isDirectNet && "zfb".equals(bankCode)) {
            addStateParam("13-");
        } else if ("zfb".equals(bankCode)) {
            addStateParam("56-");
        } else if (isDirectNet && "LT_CARD".equals(bankCode)) {
            // 不记录状态
        } else if ("LT_CARD".equals(bankCode)) {
            addStateParam("29-");
        } else if (isDirectNet && "SZX_CARD".equals(bankCode)) {
            // 不记录状态
        } else if ("SZX_CARD".equals(bankCode)) {
            addStateParam("24-");
        } else if (isDirectNet && "DX_CARD".equals(bankCode)) {
            // 不记录状态
        } else if ("DX_CARD".equals(bankCode)) {
            addStateParam("34-");
        } else if (isDirectNet && "JCARD".equals(bankCode)) {
            addStateParam("39-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("59-");
        } else if (isDirectNet && "QIHUCARD".equals(bankCode)) {
            addStateParam("19-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("58-");
        } else if (isDirectNet && "MOBILE_CARD".equals(bankCode)) {
            addStateParam("49-");
        } else if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("50-");
        }
    }

    /**
     * Only the three listed channels are counted.
     */
    public final void addChannelState(String channel) {
        if ("MOBILE_ZFB".equals(channel)) {
            addStateParam("68-");
        } else if ("360bi".equals(channel)) {
            addStateParam("71-");
        } else if ("phonecard".equals(channel)) {
            addStateParam("74-");
        }
    }

    public final void addCardStateOther(BankCardInfo bankCardInfo) {
        String bankCode = bankCardInfo.bankCode;
        Logger.log();

        if ("LT_CARD".equals(bankCode)) {
            addStateParam("31-");
        } else if ("SZX_CARD".equals(bankCode)) {
            addStateParam("26-");
        } else if ("DX_CARD".equals(bankCode)) {
            addStateParam("36-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("41-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("21-");
        } else if ("zfb".equals(bankCode)) {
            addStateParam("43-");
        } else if ("360bi".equals(bankCode)) {
            addStateParam("45-");
        } else if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("52-");
        }
    }

    public final void addChannelStateOther(String channel) {
        if ("MOBILE_ZFB".equals(channel)) {
            addStateParam("69-");
        } else if ("360bi".equals(channel)) {
            addStateParam("72-");
        } else if ("phonecard".equals(channel)) {
            addStateParam("75-");
        }
    }

    public final void addCardStateThird(BankCardInfo bankCardInfo) {
        String bankCode = bankCardInfo.bankCode;
        Logger.log();

        if ("LT_CARD".equals(bankCode)) {
            addStateParam("32-");
        } else if ("SZX_CARD".equals(bankCode)) {
            addStateParam("27-");
        } else if ("DX_CARD".equals(bankCode)) {
            addStateParam("37-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("42-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("22-");
        } else if ("zfb".equals(bankCode)) {
            addStateParam("44-");
        } else if ("360bi".equals(bankCode)) {
            addStateParam("46-");
        } else if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("53-");
        }
    }

    public final void addRangeState(String stateKey) {
        // Accepts only keys "100-" to "121-"; anything else is ignored.
        if ("100-".equals(stateKey)) {
            addStateParam("100-");
        } else if ("101-".equals(stateKey)) {
            addStateParam("101-");
        } else if ("102-".equals(stateKey)) {
            addStateParam("102-");
        } else if ("103-".equals(stateKey)) {
            addStateParam("103-");
        } else if ("104-".equals(stateKey)) {
            addStateParam("104-");
        } else if ("105-".equals(stateKey)) {
            addStateParam("105-");
        } else if ("106-".equals(stateKey)) {
            addStateParam("106-");
        } else if ("107-".equals(stateKey)) {
            addStateParam("107-");
        } else if ("108-".equals(stateKey)) {
            addStateParam("108-");
        } else if ("109-".equals(stateKey)) {
            addStateParam("109-");
        } else if ("110-".equals(stateKey)) {
            addStateParam("110-");
        } else if ("111-".equals(stateKey)) {
            addStateParam("111-");
        } else if ("112-".equals(stateKey)) {
            addStateParam("112-");
        } else if ("113-".equals(stateKey)) {
            addStateParam("113-");
        } else if ("114-".equals(stateKey)) {
            addStateParam("114-");
        } else if ("115-".equals(stateKey)) {
            addStateParam("115-");
        } else if ("116-".equals(stateKey)) {
            addStateParam("116-");
        } else if ("117-".equals(stateKey)) {
            addStateParam("117-");
        } else if ("118-".equals(stateKey)) {
            addStateParam("118-");
        } else if ("119-".equals(stateKey)) {
            addStateParam("119-");
        } else if ("120-".equals(stateKey)) {
            addStateParam("120-");
        } else if ("121-".equals(stateKey)) {
            addStateParam("121-");
        }
    }

    /**
     * Unlike the other card mappers, this one always records: unknown or null bank codes count
     * under "10-".
     */
    public final void addDefaultCardState(BankCardInfo bankCardInfo) {
        String bankCode = bankCardInfo.bankCode;
        if ("360bi".equals(bankCode)) {
            addStateParam("15-");
        } else if ("zfb".equals(bankCode)) {
            addStateParam("11-");
        } else if ("LT_CARD".equals(bankCode)) {
            addStateParam("28-");
        } else if ("SZX_CARD".equals(bankCode)) {
            addStateParam("23-");
        } else if ("DX_CARD".equals(bankCode)) {
            addStateParam("33-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("38-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("18-");
        } else if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("48-");
        } else {
            addStateParam("10-");
        }
    }

    /**
     * The first call for a key stores 1, and each later call adds 1.
     */
    public final synchronized void addStateParam(String stateKey) {
        if (this.stateMap.containsKey(stateKey)) {
            int count = this.stateMap.get(stateKey).intValue();
            this.stateMap.put(stateKey, Integer.valueOf(count + 1));
        } else {
            this.stateMap.put(stateKey, Integer.valueOf(1));
        }
        Logger.log();
    }

    /**
     * Only three codes are counted here; addExtraCardState counts the same three under different
     * keys.
     */
    public final void addVipCardState(BankCardInfo bankCardInfo) {
        String bankCode = bankCardInfo.bankCode;

        if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("60-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("62-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("64-");
        }
    }

    /**
     * Only "78-" to "82-" are accepted.
     */
    public final void addCodeState(String stateKey) {
        if ("78-".equals(stateKey)) {
            addStateParam("78-");
        } else if ("79-".equals(stateKey)) {
            addStateParam("79-");
        } else if ("80-".equals(stateKey)) {
            addStateParam("80-");
        } else if ("81-".equals(stateKey)) {
            addStateParam("81-");
        } else if ("82-".equals(stateKey)) {
            addStateParam("82-");
        }
    }

    public final void addExtraCardState(BankCardInfo bankCardInfo) {
        String bankCode = bankCardInfo.bankCode;
        if ("MOBILE_CARD".equals(bankCode)) {
            addStateParam("61-");
        } else if ("JCARD".equals(bankCode)) {
            addStateParam("63-");
        } else if ("QIHUCARD".equals(bankCode)) {
            addStateParam("77-");
        }
    }
}
