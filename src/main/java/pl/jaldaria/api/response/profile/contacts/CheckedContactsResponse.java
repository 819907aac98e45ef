/*
 * Response listing users under data, each with a login, avatar, email and an int followed flag.
 */
package pl.jaldaria.api.response.profile.contacts;

import java.util.List;

import pl.jaldaria.api.response.SuccessResponse;

public class CheckedContactsResponse extends SuccessResponse
{
    public List<JaldariaUserJsonModel> data;
}
