/*
 * Similar pins use the same entry type as PinListResponse, but the list comes under data.
 */
package pl.jaldaria.api.response.pin.list;

import java.util.ArrayList;

import pl.jaldaria.api.response.SuccessResponse;

public class SimilarPinsListResponse extends SuccessResponse
{
    public ArrayList<PinListJsonModel> data;
}
