package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * The signature the song-URL answer carries for an encrypted download; DownloadMusicStrategy hands
 * it to DownCacheMgr.encryptFile. An empty Sign (new Sign()) stands for "none given" (sig 0).
 */
public class Sign implements Serializable {
    /** The file's signature, written into an encrypted (.kwm) copy. */
    public long sig;
}
