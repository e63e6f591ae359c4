package com.lanbelio.client.im.emoj;

/**
 * One face: a small face goes into the text as its "[name]" code; a custom face (a sticker of a
 * category) is sent on its own as a custom message.
 */
public class ChatEmoji {

    private int id;
    private String character;
    private String faceName;
    private String faceCate;
    private int index;

    public ChatEmoji(int id, String faceName, String faceCate, int index) {
        this.id = id;
        this.faceName = faceName;
        this.faceCate = faceCate;
        this.index = index;
        this.character = "[" + faceName + "]";
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }

    public String getFaceName() {
        return faceName;
    }

    public String getFaceCate() {
        return faceCate;
    }

    public int getIndex() {
        return index;
    }
}
