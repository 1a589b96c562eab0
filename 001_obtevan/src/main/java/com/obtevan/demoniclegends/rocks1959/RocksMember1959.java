/*
 * Each implementing entity returns its position in RocksPolicy1959.IDS and NAMES.
 */
package com.obtevan.demoniclegends.rocks1959;

public interface RocksMember1959 {
    int rocksIndex();
}
