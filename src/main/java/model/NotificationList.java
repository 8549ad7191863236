package model;

import com.dalleren.melronia.entities.ProgrammaTV;

import java.util.ArrayList;

public class NotificationList extends ArrayList<ProgrammaTV> {
}
