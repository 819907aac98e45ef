/*
 * Gson model of the reply to a pin edit: the edited board id and title come from nested objects
 * whose single value key SerializedName maps to id and title.
 */
package pl.jaldaria.api.response.pin;

import com.google.gson.annotations.SerializedName;

import pl.jaldaria.api.response.SuccessResponse;

public class EditPinResponse extends SuccessResponse
{
    public Fields fields;

    public static class Fields
    {
        @SerializedName("id_board") public Board board;
        public Title title;

        public static class Board
        {
            @SerializedName("value") public long id;
        }
        public static class Title
        {
            @SerializedName("value") public String title;
        }
    }
}
