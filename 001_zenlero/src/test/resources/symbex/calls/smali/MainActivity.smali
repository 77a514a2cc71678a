.class public Lcom/example/calls/MainActivity;
.super Landroid/app/Activity;

.field value:I

.field name:Ljava/lang/String;

# never set, so their values are symbolic
.field limit:I

.field counts:[I

.field any:Ljava/lang/Object;

.method public onCreate(Landroid/os/Bundle;)V
    .registers 4
    # value = new C().v(), which B.v computes with super.v()
    new-instance v0, Lcom/example/calls/C;
    invoke-virtual {v0}, Lcom/example/calls/C;->v()I
    move-result v0
    iput v0, p0, Lcom/example/calls/MainActivity;->value:I
    # name = getClass().getSimpleName()
    invoke-virtual {p0}, Ljava/lang/Object;->getClass()Ljava/lang/Class;
    move-result-object v0
    invoke-virtual {v0}, Ljava/lang/Class;->getSimpleName()Ljava/lang/String;
    move-result-object v0
    iput-object v0, p0, Lcom/example/calls/MainActivity;->name:Ljava/lang/String;
    # two paths: 3 <= limit and 3 > limit
    const/4 v0, 3
    iget v1, p0, Lcom/example/calls/MainActivity;->limit:I
    if-le v0, v1, :read
    :read
    iget-object v0, p0, Lcom/example/calls/MainActivity;->counts:[I
    # any may be null, so instance-of cannot decide
    iget-object v0, p0, Lcom/example/calls/MainActivity;->any:Ljava/lang/Object;
    instance-of v1, v0, Ljava/lang/Object;
    return-void
.end method
