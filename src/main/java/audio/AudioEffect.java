package audio;

/** An active mode of one of MusicService's effect groups: the group's name and the mode's id. */
public class AudioEffect {
    public final String group;
    public final int id;

    /**
     * Both fields are final, so a changed mode needs a new AudioEffect.
     */
    public AudioEffect(String group, int id) {
        this.group = group;
        this.id = id;
    }
}
