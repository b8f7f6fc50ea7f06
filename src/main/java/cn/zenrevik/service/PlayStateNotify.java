package cn.zenrevik.service;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * Hands the player's events, which come on the play thread, to the delegate on the main thread.
 * The end of a track (finished or failed) is reported once per play; reset starts a new play.
 */
public class PlayStateNotify {

    private volatile PlayDelegate delegate;
    private boolean ended = false;

    public void setDelegate(PlayDelegate delegate) {
        this.delegate = delegate;
    }

    public void reset() {
        ended = false;
    }

    public void notifyFailed(final ErrorCode errorCode, final boolean isTempListPlay) {
        if (ended) {
            return;
        }
        ended = true;
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.onPlayFailed(errorCode, isTempListPlay);
            }
        });
    }

    public void notifyFinished(final String callFrom, final boolean complete) {
        if (ended) {
            return;
        }
        ended = true;
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.onPlayStopped(complete, callFrom);
            }
        });
    }

    public void notifyPlaying(Status status, long startTime) {
        final long time = startTime > 0 ? startTime : System.currentTimeMillis();
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.onPlayStarted(time);
            }
        });
    }

    public void notifyPause(Status status) {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.notifyPause();
            }
        });
    }

    public void notifyResume(Status status) {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.notifyContinue();
            }
        });
    }

    public void notifyBuffering(Status status) {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.notifyBuffering();
            }
        });
    }

    public void notifyBufferingEnd() {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.notifyBufferingFinish();
            }
        });
    }

    public void notifyProgress(final int duration, final int position, final int bufferPos) {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.setPlayPosition(duration, position, bufferPos);
            }
        });
    }

    public void notifyDownloadFinished(Status status, final String path, final Music music) {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.onMusicPathChanged(path, music);
            }
        });
    }

    public void notifySpectrum(final float[] left, final float[] right) {
        post(new Event() {
            @Override
            public void send(PlayDelegate d) {
                d.onFFTDataReceive(left, right);
            }
        });
    }

    /**
     * The delegate is read when posting and again when run; with none set the event is dropped.
     */
    private void post(final Event event) {
        if (delegate != null) {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    PlayDelegate d = delegate;
                    if (d != null) {
                        event.send(d);
                    }
                }
            });
        }
    }

    /** One event for the delegate, which post reads again on the main thread. */
    private interface Event {
        void send(PlayDelegate d);
    }
}
