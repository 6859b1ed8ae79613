package com.welbera.smartpos.magcard;

import com.welbera.smartposapi.card.BankCardInfo;

/**
 * One magnetic card read as the facade returns it: the read of either backend, and whether the
 * service code marks a chip card.
 */
public class CardInfo extends com.welbera.data.bean.CardInfo implements BankCardInfo {
	private boolean chipCard;

	/**
	 * Takes the read of either backend (the other device's CardInfo extends the same bean).
	 */
	public CardInfo(com.welbera.data.bean.CardInfo cardInfo) {
		super(cardInfo);
	}

	public boolean isChipCard() {
		return chipCard;
	}

	public void setChipCard(boolean chipCard) {
		this.chipCard = chipCard;
	}

	@Override
	public String getSwipeType() {
		return MAG;
	}
}
