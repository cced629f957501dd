/*
 * Records one link between a filter option id and a hero id, with no id of its own; equals is not
 * overridden, so two instances holding the same pair still compare unequal.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Maps a filter option to a hero.
 *
 */
public final class DataInspirationOptionToHero
{
    final String mFilterOptionId;
    final String mHeroId;

    public DataInspirationOptionToHero(String filter_option_id, String hero_id)
    {
        mFilterOptionId = filter_option_id;
        mHeroId = hero_id;
    }

    public String getFilterOptionId()
    {
        return mFilterOptionId;
    }

    public String getHeroId()
    {
        return mHeroId;
    }

    @Override
    public String toString()
    {
        return "DataInspirationOptionToHero{" +
                "mFilterOptionId=" + mFilterOptionId +
                ",mHeroId=" + mHeroId +
                "}";
    }
}
