/*
 * Response holding a list of pin entries under the pins_data key.
 */
package pl.jaldaria.api.response.pin.list;

import java.util.ArrayList;

import pl.jaldaria.api.response.SuccessResponse;

public class PinListResponse extends SuccessResponse
{
    public ArrayList<PinListJsonModel> pins_data;
}
