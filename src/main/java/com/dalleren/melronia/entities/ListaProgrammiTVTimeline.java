package com.dalleren.melronia.entities;

import java.util.ArrayList;

public class ListaProgrammiTVTimeline extends ArrayList<ProgrammaTVTimeline> {
}
