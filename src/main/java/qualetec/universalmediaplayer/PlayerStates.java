/*
 * Lists the kinds of event a player hands to OnEventListener, each with an optional value.
 */
package qualetec.universalmediaplayer;

//播放器事件状态，由MediaPlayerVLC.onEvent传给OnEventListener
public enum PlayerStates
{
    Opening,
    Buffering,
    Playing,
    Paused,
    Stopped,
    EndReached,
    EncounteredError,
    TimeChanged,
    PositionChanged
}
