package com.evretec.smartposapi.magcard;

/**
 * A synchronous card search's result under the evretec name: the found card kind and the RF
 * card's serial number.
 */
public class SearchResult extends com.welbera.data.bean.SearchResult {
}
