/*
 * Holds the settings row whose eventDuration sets how far back TTSNIHLEpisode.started looks for
 * stored locations; started reads only the first loaded row.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

public class SettingsData {

    @Expose
    public int eventDuration;

    private Long Id;

    public SettingsData(){
    }

    public SettingsData(int eventDuration){
        this.eventDuration = eventDuration;
    }

    public SettingsData(Long Id, int eventDuration){
        this.Id = Id;
        this.eventDuration = eventDuration;
    }

    public int getEventDuration() {
        return eventDuration;
    }

    public void setEventDuration(int eventDuration) {
        this.eventDuration = eventDuration;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        this.Id = id;
    }

}
