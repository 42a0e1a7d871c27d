/*
 * Keeps one shared set of game identifiers and tells registered observers when the channel,
 * character, NX command server or world value changes. Callers reach the single instance through
 * getInstance, register observers, then update values through the setters. Each of those four
 * setters stores the new value first and only then notifies, so observers read the updated values
 * through the GameIdentifiers getters. The static finalizer nulls all five identifiers and empties
 * the observer list without notifying anyone.
 */
package com.callalin.platform.games;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Games implements GameIdentifiers {
    private static final NXPFinalizer finalizer = () -> {
        LazyHolder.INSTANCE.gameServerCode = null;
        LazyHolder.INSTANCE.nxCommandServerID = null;
        LazyHolder.INSTANCE.characterID = null;
        LazyHolder.INSTANCE.channelID = null;
        LazyHolder.INSTANCE.worldID = null;
        LazyHolder.INSTANCE.observerList.clear();
    };

    public static Games getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Holder class idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class LazyHolder {
        private static final Games INSTANCE = new Games();
    }
    /**
     * Copy-on-write list: the loop in notifyDataSetChanged walks a snapshot, so an observer may
     * add or remove observers inside onChange without a ConcurrentModificationException.
     */
    private final List<GameIdentifiersObserver> observerList = new CopyOnWriteArrayList<>();

    private String channelID;
    private String characterID;
    private String gameServerCode;
    private String nxCommandServerID;
    private String worldID;

    private void notifyDataSetChanged() {
        for(GameIdentifiersObserver observer : observerList) {
            observer.onChange(this);
        }
    }

    public void addGameIdentifiersChangeObserver(@NonNull GameIdentifiersObserver observer) {
        // Duplicates are rejected by equals, so registering the same observer twice still yields
        // one onChange per change.
        if(!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    @Nullable
    public String getChannelID() {
        return channelID;
    }

    @Nullable
    public String getCharacterID() {
        return characterID;
    }

    @Nullable
    public String getGameServerCode() {
        return gameServerCode;
    }

    @Nullable
    @Override
    public String getNXCMDServerID() {
        return nxCommandServerID;
    }

    @Nullable
    public String getWorldID() {
        return worldID;
    }

    public void removeGameIdentifiersChangeObserver(@NonNull GameIdentifiersObserver observer) {
        observerList.remove(observer);
    }

    public void setChannelID(@Nullable String channelID) {
        // Old and new values are compared after NXStringUtil.getOrEmpty; the value is stored
        // either way, and observers are notified only on a difference. Example: with channelID
        // "7", setChannelID("7") stores "7" and notifies nobody, while setChannelID("8") notifies
        // each observer once.
        boolean isEqual = NXStringUtil.getOrEmpty(this.channelID).equals(NXStringUtil.getOrEmpty(channelID));
        this.channelID = channelID;

        if(!isEqual) {
            notifyDataSetChanged();
        }
    }

    public void setCharacterID(@Nullable String characterID) {
        boolean isEqual = NXStringUtil.getOrEmpty(this.characterID).equals(NXStringUtil.getOrEmpty(characterID));
        this.characterID = characterID;

        if(!isEqual) {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other setters, this one never notifies observers, and its value is not part of
     * GameIdentifiers.
     */
    public void setGameServerCode(@NonNull String gameServerCode) {
        this.gameServerCode = gameServerCode;
    }

    public void setNXCMDServerID(@Nullable String nxCommandServerID) {
        boolean isEqual = NXStringUtil.getOrEmpty(this.nxCommandServerID).equals(NXStringUtil.getOrEmpty(nxCommandServerID));
        this.nxCommandServerID = nxCommandServerID;

        if(!isEqual) {
            notifyDataSetChanged();
        }
    }

    public void setWorldID(@Nullable String worldID) {
        boolean isEqual = NXStringUtil.getOrEmpty(this.worldID).equals(NXStringUtil.getOrEmpty(worldID));
        this.worldID = worldID;

        if(!isEqual) {
            notifyDataSetChanged();
        }
    }
}
